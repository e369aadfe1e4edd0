/*
 * Renders a spell-casting mob through Iron's Spellbooks' base model and renderer and changes only
 * the texture, which each instance resolves from a name given at construction.
 */
package dev.torlania.client;

import dev.torlania.TorlaNia;

import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMobModel;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMobRenderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/** Spell-casting mob renderer with a texture picked by name. */
public final class ArtistRenderer extends AbstractSpellCastingMobRenderer {

	/**
	 * The texture is a bare file name, e.g. "artist" resolves to
	 * torlania:textures/entity/artist.png.
	 */
	public ArtistRenderer(EntityRendererProvider.Context context, String texture) {
		// Geometry and animation come from the base model; only the texture differs between
		// instances.
		super(context, new Model(texture));
	}

	private static final class Model extends AbstractSpellCastingMobModel {
		private final ResourceLocation texture;

		Model(String texture) {
			// The location is resolved once in the constructor, so it is fixed for every mob this
			// renderer draws.
			this.texture = TorlaNia.id("textures/entity/" + texture + ".png");
		}

		@Override
		public ResourceLocation getTextureResource(AbstractSpellCastingMob animatable) {
			return texture;
		}
	}
}
