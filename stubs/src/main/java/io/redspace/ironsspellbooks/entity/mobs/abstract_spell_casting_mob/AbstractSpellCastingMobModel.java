// Stand-in for the spell mod's AbstractSpellCastingMobModel: the GeckoLib model of its casting mobs (shared model and animations, texture per mob).
package io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public abstract class AbstractSpellCastingMobModel extends GeoModel<AbstractSpellCastingMob> {
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "geo/abstract_casting_mob.geo.json");
    private static final ResourceLocation ANIMATIONS =
            ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "animations/casting_animations.json");

    @Override
    public ResourceLocation getModelResource(AbstractSpellCastingMob animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getAnimationResource(AbstractSpellCastingMob animatable) {
        return ANIMATIONS;
    }
}
