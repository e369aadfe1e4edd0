// Stand-in for Minecraft's ComponentContents: what a text component says (literal text or a translation key).
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The plain text of the contents. */
    String text();
}
