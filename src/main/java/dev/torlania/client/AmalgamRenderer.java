/*
 * Renders the colorful amalgam with GeckoLib at double size, picks one of three skins from its
 * current phase, keeps it upright while dying and gives it a flashing overlay.
 */
package dev.torlania.client;

import dev.torlania.TorlaNia;
import dev.torlania.entity.ColorfulAmalgam;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** The 2x-scaled GeckoLib form in the boss's own phase skin. */
public final class AmalgamRenderer extends GeoEntityRenderer<ColorfulAmalgam> {

	public AmalgamRenderer(EntityRendererProvider.Context context) {
		// The nested model supplies the geometry, the animations and a texture that depends on the
		// phase.
		super(context, new Model());
		withScale(2.0F);
		shadowRadius = 2.8F;
	}

	/** The amalgam doesn't tilt over when dying. */
	@Override
	protected float getDeathMaxRotation(ColorfulAmalgam animatable) {
		return 0.0F;
	}

	/** While dying, the overlay follows the amalgam's death flash. */
	@Override
	public int getPackedOverlay(ColorfulAmalgam entity, float u, float partialTick) {
		// Before death starts, deathTime is zero and the default overlay applies.
		if (entity.deathTime <= 0) {
			return super.getPackedOverlay(entity, u, partialTick);
		}
		// Adding partialTick smooths the flash between ticks; for example, deathTime 5 at
		// partialTick 0.5 samples deathFlash(5.5). v(false) leaves out the red hurt tint.
		return OverlayTexture.pack(OverlayTexture.u(ColorfulAmalgam.deathFlash(entity.deathTime + partialTick)), OverlayTexture.v(false));
	}

	private static final class Model extends GeoModel<ColorfulAmalgam> {

		private static final ResourceLocation GEOMETRY = TorlaNia.id("geo/entity/colorful_amalgam.geo.json");
		private static final ResourceLocation ANIMATIONS = TorlaNia.id("animations/entity/colorful_amalgam.animation.json");
		private static final ResourceLocation SKIN = TorlaNia.id("textures/entity/colorful_amalgam.png");
		private static final ResourceLocation BLACK_SKIN = TorlaNia.id("textures/entity/colorful_amalgam_black.png");
		private static final ResourceLocation WHITE_SKIN = TorlaNia.id("textures/entity/colorful_amalgam_white.png");

		@Override
		public ResourceLocation getModelResource(ColorfulAmalgam animatable) {
			return GEOMETRY;
		}

		@Override
		public ResourceLocation getTextureResource(ColorfulAmalgam animatable) {
			// The switch is exhaustive over the three phases, so adding a phase fails to compile
			// until a skin is added here.
			return switch (animatable.phase()) {
				case COLOR -> SKIN;
				case BLACK -> BLACK_SKIN;
				case WHITE -> WHITE_SKIN;
			};
		}

		@Override
		public ResourceLocation getAnimationResource(ColorfulAmalgam animatable) {
			return ANIMATIONS;
		}
	}
}
