// Stand-in for the spell mod's AttributeRegistry: mana, spell power and resistance attributes, per school too.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.attribute.MagicPercentAttribute;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Only six schools (fire, ice, lightning, holy, nature and eldritch) get power and resist
 * attributes here. The spell mod also registers them for its ender, blood and evocation schools,
 * and adds general attributes such as mana regeneration and cooldown reduction, so all() returns
 * fewer attributes than the real registry holds.
 */
public class AttributeRegistry {
    private static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(Registries.ATTRIBUTE, "irons_spellbooks");

    public static final DeferredHolder<Attribute, Attribute> MAX_MANA = ATTRIBUTES.register("max_mana",
            () -> new RangedAttribute("attribute.irons_spellbooks.max_mana", 100.0, 0.0, 1000000.0).setSyncable(true));
    public static final DeferredHolder<Attribute, Attribute> SPELL_POWER = percent("spell_power");
    public static final DeferredHolder<Attribute, Attribute> SPELL_RESIST = percent("spell_resist");

    public static final DeferredHolder<Attribute, Attribute> FIRE_SPELL_POWER = percent("fire_spell_power");
    public static final DeferredHolder<Attribute, Attribute> ICE_SPELL_POWER = percent("ice_spell_power");
    public static final DeferredHolder<Attribute, Attribute> LIGHTNING_SPELL_POWER = percent("lightning_spell_power");
    public static final DeferredHolder<Attribute, Attribute> HOLY_SPELL_POWER = percent("holy_spell_power");
    public static final DeferredHolder<Attribute, Attribute> NATURE_SPELL_POWER = percent("nature_spell_power");
    public static final DeferredHolder<Attribute, Attribute> ELDRITCH_SPELL_POWER = percent("eldritch_spell_power");

    public static final DeferredHolder<Attribute, Attribute> FIRE_MAGIC_RESIST = percent("fire_magic_resist");
    public static final DeferredHolder<Attribute, Attribute> ICE_MAGIC_RESIST = percent("ice_magic_resist");
    public static final DeferredHolder<Attribute, Attribute> LIGHTNING_MAGIC_RESIST = percent("lightning_magic_resist");
    public static final DeferredHolder<Attribute, Attribute> HOLY_MAGIC_RESIST = percent("holy_magic_resist");
    public static final DeferredHolder<Attribute, Attribute> NATURE_MAGIC_RESIST = percent("nature_magic_resist");
    public static final DeferredHolder<Attribute, Attribute> ELDRITCH_MAGIC_RESIST = percent("eldritch_magic_resist");

    private static DeferredHolder<Attribute, Attribute> percent(String name) {
        return ATTRIBUTES.register(name, () -> new MagicPercentAttribute(
                "attribute.irons_spellbooks." + name, 1.0, 0.0, 10.0).setSyncable(true));
    }

    /** Every attribute above; each living entity type carries them all. */
    public static List<DeferredHolder<Attribute, Attribute>> all() {
        return List.of(MAX_MANA, SPELL_POWER, SPELL_RESIST,
                FIRE_SPELL_POWER, ICE_SPELL_POWER, LIGHTNING_SPELL_POWER, HOLY_SPELL_POWER, NATURE_SPELL_POWER, ELDRITCH_SPELL_POWER,
                FIRE_MAGIC_RESIST, ICE_MAGIC_RESIST, LIGHTNING_MAGIC_RESIST, HOLY_MAGIC_RESIST, NATURE_MAGIC_RESIST, ELDRITCH_MAGIC_RESIST);
    }

    public static void register(IEventBus bus) {
        ATTRIBUTES.register(bus);
    }

    private AttributeRegistry() {
    }
}
