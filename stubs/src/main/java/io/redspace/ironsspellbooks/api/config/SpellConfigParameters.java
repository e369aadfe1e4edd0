// Stand-in for the spell mod's SpellConfigParameters: one spell's server config values.
package io.redspace.ironsspellbooks.api.config;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public record SpellConfigParameters(boolean enabled, @Nullable ResourceLocation school, int maxLevel, SpellRarity minRarity,
                                    double cooldownInSeconds, boolean allowCrafting) {
    /** What a spell without a config entry gets: enabled, no school, one level, no cooldown. */
    public static final SpellConfigParameters NONE = new SpellConfigParameters(true, null, 1, SpellRarity.COMMON, 0.0, true);

    public static SpellConfigParameters of(DefaultConfig defaults) {
        return new SpellConfigParameters(defaults.enabled, defaults.schoolResource, defaults.maxLevel, defaults.minRarity,
                defaults.cooldownInSeconds, defaults.allowCrafting);
    }
}
