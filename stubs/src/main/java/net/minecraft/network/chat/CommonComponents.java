// Stand-in for Minecraft's CommonComponents: shared text components.
package net.minecraft.network.chat;

public class CommonComponents {
    public static final Component GUI_DONE = Component.translatable("gui.done");
}
