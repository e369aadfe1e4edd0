// Stand-in for Minecraft's GuiGraphics: GUI drawing calls (drawing goes nowhere).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth,
                     int textureHeight) {
    }

    /** Returns the x after the text, as the real call does. */
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return x + font.width(text);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return x + font.width(text.text());
    }
}
