/*
 * Gives GeckoLib the artist armour's geometry and texture from this mod's namespace. The animation
 * file comes from the irons_spellbooks namespace, so it must be present there when the game runs.
 */
package dev.torlania.client;

import dev.torlania.TorlaNia;
import dev.torlania.item.ArtistArmorItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class ArtistArmorModel extends GeoModel<ArtistArmorItem> {

	private static final ResourceLocation MODEL = TorlaNia.id("geo/artist_armor.geo.json");
	private static final ResourceLocation TEXTURE = TorlaNia.id("textures/models/armor/artist.png");
	/**
	 * Built with fromNamespaceAndPath because TorlaNia.id would put the path in the torlania
	 * namespace.
	 */
	private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "animations/wizard_armor_animation.json");

	@Override
	public ResourceLocation getModelResource(ArtistArmorItem animatable) {
		return MODEL;
	}

	@Override
	public ResourceLocation getTextureResource(ArtistArmorItem animatable) {
		return TEXTURE;
	}

	@Override
	public ResourceLocation getAnimationResource(ArtistArmorItem animatable) {
		return ANIMATION;
	}
}
