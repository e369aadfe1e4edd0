// Stand-in for the spell mod's SchoolRegistry: the registry of schools and the spell mod's own schools.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.damage.ISSDamageTypes;
import io.redspace.ironsspellbooks.registries.SoundRegistry;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegistryBuilder;

public class SchoolRegistry {
    public static final ResourceKey<Registry<SchoolType>> SCHOOL_REGISTRY_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "schools"));
    public static final Registry<SchoolType> REGISTRY = new RegistryBuilder<>(SCHOOL_REGISTRY_KEY).create();

    private static final DeferredRegister<SchoolType> SCHOOLS = DeferredRegister.create(SCHOOL_REGISTRY_KEY, "irons_spellbooks");

    /**
     * Only six schools are registered here, while the spell mod also registers ender, blood and
     * evocation. So getSchool and getSchoolFromFocus return null for those ids and their focus
     * items.
     */
    public static final DeferredHolder<SchoolType, SchoolType> FIRE = school("fire",
            AttributeRegistry.FIRE_SPELL_POWER, AttributeRegistry.FIRE_MAGIC_RESIST, SoundRegistry.FIRE_CAST, ISSDamageTypes.FIRE_MAGIC);
    public static final DeferredHolder<SchoolType, SchoolType> ICE = school("ice",
            AttributeRegistry.ICE_SPELL_POWER, AttributeRegistry.ICE_MAGIC_RESIST, SoundRegistry.ICE_CAST, ISSDamageTypes.ICE_MAGIC);
    public static final DeferredHolder<SchoolType, SchoolType> LIGHTNING = school("lightning",
            AttributeRegistry.LIGHTNING_SPELL_POWER, AttributeRegistry.LIGHTNING_MAGIC_RESIST, SoundRegistry.LIGHTNING_CAST, ISSDamageTypes.LIGHTNING_MAGIC);
    public static final DeferredHolder<SchoolType, SchoolType> HOLY = school("holy",
            AttributeRegistry.HOLY_SPELL_POWER, AttributeRegistry.HOLY_MAGIC_RESIST, SoundRegistry.HOLY_CAST, ISSDamageTypes.HOLY_MAGIC);
    public static final DeferredHolder<SchoolType, SchoolType> NATURE = school("nature",
            AttributeRegistry.NATURE_SPELL_POWER, AttributeRegistry.NATURE_MAGIC_RESIST, SoundRegistry.NATURE_CAST, ISSDamageTypes.NATURE_MAGIC);
    public static final DeferredHolder<SchoolType, SchoolType> ELDRITCH = school("eldritch",
            AttributeRegistry.ELDRITCH_SPELL_POWER, AttributeRegistry.ELDRITCH_MAGIC_RESIST, SoundRegistry.ELDRITCH_CAST, ISSDamageTypes.ELDRITCH_MAGIC);

    private static DeferredHolder<SchoolType, SchoolType> school(String name, Holder<Attribute> power, Holder<Attribute> resist,
                                                                 Holder<SoundEvent> sound, ResourceKey<DamageType> damage) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", name);
        Supplier<SchoolType> make = () -> new SchoolType(id,
                TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "focus/" + name)),
                Component.translatable("school.irons_spellbooks." + name), power, resist, sound, damage);
        return SCHOOLS.register(name, make);
    }

    /** The registered school with the id, or null. */
    public static SchoolType getSchool(ResourceLocation id) {
        return id == null ? null : REGISTRY.get(id);
    }

    /** The school whose focus tag holds the stack, or null. */
    public static SchoolType getSchoolFromFocus(ItemStack stack) {
        for (SchoolType school : REGISTRY) {
            if (school.isFocus(stack)) {
                return school;
            }
        }
        return null;
    }

    public static void register(IEventBus bus) {
        SCHOOLS.register(bus);
    }

    private SchoolRegistry() {
    }
}
