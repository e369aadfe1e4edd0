// Stand-in for the spell mod's NoneSpell: the spell of an empty slot; it does nothing.
package io.redspace.ironsspellbooks.spells;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;

import net.minecraft.resources.ResourceLocation;

/**
 * The none spell: max level 0, disabled, not craftable, instant cast.
 */
public class NoneSpell extends AbstractSpell {
    private final ResourceLocation id = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "none");
    private final DefaultConfig config = new DefaultConfig().setMaxLevel(0).setEnabled(false).setAllowCrafting(false).build();

    @Override
    public ResourceLocation getSpellResource() {
        return id;
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return config;
    }

    @Override
    public CastType getCastType() {
        return CastType.INSTANT;
    }
}
