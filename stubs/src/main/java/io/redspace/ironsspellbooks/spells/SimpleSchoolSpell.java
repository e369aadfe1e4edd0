// Stand-in for the spell mod's own spells (firebolt, fireball, icicle, ray of frost): id, school, cast type, costs and config; their effects are not modelled.
package io.redspace.ironsspellbooks.spells;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import net.minecraft.resources.ResourceLocation;

/**
 * A spell built from constructor values: id and school become paths in the mod's namespace;
 * rarity, max level and cooldown go to config, and costs go to inherited fields.
 */
public class SimpleSchoolSpell extends AbstractSpell {
    private final ResourceLocation id;
    private final CastType castType;
    private final DefaultConfig defaultConfig;

    public SimpleSchoolSpell(String name, String school, CastType castType, SpellRarity minRarity, int maxLevel,
                             double cooldownSeconds, int baseMana, int manaPerLevel, int baseSpellPower, int spellPowerPerLevel, int castTime) {
        this.id = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", name);
        this.castType = castType;
        this.defaultConfig = new DefaultConfig()
                .setMinRarity(minRarity)
                .setSchoolResource(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", school))
                .setMaxLevel(maxLevel)
                .setCooldownSeconds(cooldownSeconds)
                .build();
        this.baseManaCost = baseMana;
        this.manaCostPerLevel = manaPerLevel;
        this.baseSpellPower = baseSpellPower;
        this.spellPowerPerLevel = spellPowerPerLevel;
        this.castTime = castTime;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return id;
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return defaultConfig;
    }

    @Override
    public CastType getCastType() {
        return castType;
    }
}
