// Stand-in for the spell mod's SpellConfigManager: the server spell config, built from each registered spell's DefaultConfig.
package io.redspace.ironsspellbooks.api.config;

import com.google.common.collect.ImmutableMap;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.Map;

public class SpellConfigManager {
    private static final SpellConfigManager INSTANCE = new SpellConfigManager();

    /** Config by spell id; null until built. */
    private Map<String, SpellConfigParameters> config;
    /** The map build() made last, and how many spells were registered then. */
    private Map<String, SpellConfigParameters> lastBuilt;
    private int builtForSpells;

    public static SpellConfigManager getInstance() {
        return INSTANCE;
    }

    /** Builds the config again from the registered spells' defaults (no config file is read here). */
    public void build() {
        ImmutableMap.Builder<String, SpellConfigParameters> built = ImmutableMap.builder();
        for (AbstractSpell spell : SpellRegistry.REGISTRY) {
            built.put(spell.getSpellId(), SpellConfigParameters.of(spell.getDefaultConfig()));
        }
        config = built.build();
        lastBuilt = config;
        builtForSpells = SpellRegistry.REGISTRY.size();
        SpellRegistry.onConfigReload();
    }

    /**
     * The spell's config entry, or SpellConfigParameters.NONE when it has none. The config is built on
     * first use, and built again when spells were registered after it was built.
     */
    public static SpellConfigParameters getSpellConfigValue(AbstractSpell spell) {
        if (INSTANCE.config == null
                || INSTANCE.config == INSTANCE.lastBuilt && SpellRegistry.REGISTRY.size() != INSTANCE.builtForSpells) {
            INSTANCE.build();
        }
        return INSTANCE.config.getOrDefault(spell.getSpellId(), SpellConfigParameters.NONE);
    }
}
