// Stand-in for the spell mod's SpellRegistry: the registry of spells.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.spells.NoneSpell;
import io.redspace.ironsspellbooks.spells.SimpleSchoolSpell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegistryBuilder;

public class SpellRegistry {
    public static final ResourceKey<Registry<AbstractSpell>> SPELL_REGISTRY_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "spells"));
    public static final Registry<AbstractSpell> REGISTRY = new RegistryBuilder<>(SPELL_REGISTRY_KEY).create();

    private static final NoneSpell NONE = new NoneSpell();

    private static final DeferredRegister<AbstractSpell> SPELLS = DeferredRegister.create(SPELL_REGISTRY_KEY, "irons_spellbooks");

    /**
     * Only four spells are registered in this stub, each a SimpleSchoolSpell built from fixed
     * figures, unlike the spell mod, which registers its whole spell list, each spell with its own
     * class.
     */
    public static final DeferredHolder<AbstractSpell, AbstractSpell> FIREBOLT_SPELL = SPELLS.register("firebolt",
            () -> new SimpleSchoolSpell("firebolt", "fire", CastType.INSTANT, SpellRarity.COMMON, 10, 0, 15, 2, 8, 1, 0));
    public static final DeferredHolder<AbstractSpell, AbstractSpell> FIREBALL_SPELL = SPELLS.register("fireball",
            () -> new SimpleSchoolSpell("fireball", "fire", CastType.LONG, SpellRarity.EPIC, 6, 25, 40, 15, 8, 1, 60));
    public static final DeferredHolder<AbstractSpell, AbstractSpell> ICICLE_SPELL = SPELLS.register("icicle",
            () -> new SimpleSchoolSpell("icicle", "ice", CastType.INSTANT, SpellRarity.COMMON, 10, 2, 15, 1, 6, 1, 0));
    public static final DeferredHolder<AbstractSpell, AbstractSpell> RAY_OF_FROST_SPELL = SPELLS.register("ray_of_frost",
            () -> new SimpleSchoolSpell("ray_of_frost", "ice", CastType.INSTANT, SpellRarity.RARE, 5, 15, 15, 5, 8, 1, 0));
    private static volatile Map<SchoolType, List<AbstractSpell>> bySchool;
    private static volatile int indexedSpells;

    /** The spell of an empty slot. */
    public static AbstractSpell none() {
        return NONE;
    }

    /** The registered spell with the id ("namespace:path"), or the none spell. */
    public static AbstractSpell getSpell(String spellId) {
        ResourceLocation id = spellId == null ? null : ResourceLocation.tryParse(spellId);
        return id == null ? NONE : getSpell(id);
    }

    public static AbstractSpell getSpell(ResourceLocation id) {
        AbstractSpell spell = REGISTRY.get(id);
        return spell == null ? NONE : spell;
    }

    /** The registered spells of a school (by the spell config, as of the last reload). */
    public static List<AbstractSpell> getSpellsForSchool(SchoolType school) {
        Map<SchoolType, List<AbstractSpell>> index = bySchool;
        if (index == null || indexedSpells != REGISTRY.size()) {
            index = new HashMap<>();
            for (AbstractSpell spell : REGISTRY) {
                SchoolType of = spell.getSchoolType();
                if (of != null) {
                    index.computeIfAbsent(of, s -> new ArrayList<>()).add(spell);
                }
            }
            bySchool = index;
            indexedSpells = REGISTRY.size();
        }
        return List.copyOf(index.getOrDefault(school, List.of()));
    }

    /** The spell config changed: the spells are sorted into their schools again on next use. */
    public static void onConfigReload() {
        bySchool = null;
    }

    public static void register(IEventBus bus) {
        SPELLS.register(bus);
    }

    private SpellRegistry() {
    }
}
