// Stand-in for Minecraft's DyedItemColor: the dye colour stored on an item.
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb, boolean showInTooltip) {
}
