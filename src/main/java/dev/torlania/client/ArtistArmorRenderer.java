package dev.torlania.client;

import dev.torlania.item.ArtistArmorItem;

import io.redspace.ironsspellbooks.entity.armor.GenericCustomArmorRenderer;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.util.Color;

/** Artist armour whose texture follows the worn stack's dyed look. */
public final class ArtistArmorRenderer extends GenericCustomArmorRenderer<ArtistArmorItem> {

	public ArtistArmorRenderer() {
		super(new ArtistArmorModel());
	}

	@Override
	public ResourceLocation getTextureLocation(ArtistArmorItem item) {
		// Texture is chosen per rendered stack, so differently dyed pieces each show their own
		// look.
		return DyedLook.worn(getCurrentStack());
	}

	/** No tint; the colour comes from the texture. */
	@Override
	public Color getRenderColor(ArtistArmorItem item, float partialTicks, int packedLight) {
		// White leaves the texture untinted.
		return Color.WHITE;
	}
}
