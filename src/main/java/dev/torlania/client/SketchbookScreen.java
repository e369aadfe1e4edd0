/*
 * Shows a non-pausing single-page screen: the vanilla book texture, then a centred title, a sketch
 * image and a description wrapped to the text column, plus a Done button that closes it. All
 * positions are fixed pixel offsets from the page's left edge, and the page itself is centred
 * horizontally.
 */
package dev.torlania.client;

import dev.torlania.TorlaNia;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/** A vanilla book page showing a sketch of the amalgam and its description. */
public final class SketchbookScreen extends Screen {
	private static final ResourceLocation BOOK = ResourceLocation.withDefaultNamespace("textures/gui/book.png");
	private static final ResourceLocation FIGURE = TorlaNia.id("textures/gui/sketchbook_amalgam.png");

	private static final int FIGURE_WIDTH = 98;
	private static final int FIGURE_HEIGHT = 56;
	private static final int PAGE_WIDTH = 192;
	/**
	 * The text column starts this many pixels into the page and is this wide; the title and image
	 * are centred within it.
	 */
	private static final int TEXT_LEFT = 36;
	private static final int TEXT_WIDTH = 114;
	private static final int INK = 0x2B2118;

	public SketchbookScreen() {
		super(Component.translatable("gui.torlania.sketchbook.title"));
	}

	@Override
	protected void init() {
		addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
				.bounds(width / 2 - 100, 196, 200, 20).build());
	}

	// Draws the book page over the usual screen background.
	@Override
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
		super.renderBackground(graphics, mouseX, mouseY, partial);
		graphics.blit(BOOK, (width - PAGE_WIDTH) / 2, 2, 0, 0, PAGE_WIDTH, 192);
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
		// Background, page and widgets are drawn first, so the text lands on top.
		super.render(graphics, mouseX, mouseY, partial);
		int left = (width - PAGE_WIDTH) / 2 + TEXT_LEFT;
		// Title centred over the text column.
		graphics.drawString(font, title, left + (TEXT_WIDTH - font.width(title)) / 2, 18, INK, false);
		// Centred in the column, (114 - 98) / 2 = 8 pixels in from its left edge.
		graphics.blit(FIGURE, left + (TEXT_WIDTH - FIGURE_WIDTH) / 2, 30, 0.0F, 0.0F,
				FIGURE_WIDTH, FIGURE_HEIGHT, FIGURE_WIDTH, FIGURE_HEIGHT);
		// The text starts just below the image, which ends at y 86.
		int y = 91;
		for (FormattedCharSequence line : font.split(Component.translatable("gui.torlania.sketchbook.figure"),
				TEXT_WIDTH)) {
			graphics.drawString(font, line, left, y, INK, false);
			y += font.lineHeight;
		}
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
