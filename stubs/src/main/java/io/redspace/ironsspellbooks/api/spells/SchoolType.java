// Stand-in for the spell mod's SchoolType: a school of magic with its focus tag, power and resistance attributes, cast sound and damage type.
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class SchoolType {
    private final ResourceLocation id;
    private final TagKey<Item> focus;
    private final Component displayName;
    private final Holder<Attribute> powerAttribute;
    private final Holder<Attribute> resistanceAttribute;
    private final Holder<SoundEvent> defaultCastSound;
    private final ResourceKey<DamageType> damageType;

    public SchoolType(ResourceLocation id, TagKey<Item> focus, Component displayName, Holder<Attribute> powerAttribute,
                      Holder<Attribute> resistanceAttribute, Holder<SoundEvent> defaultCastSound, ResourceKey<DamageType> damageType) {
        this.id = id;
        this.focus = focus;
        this.displayName = displayName;
        this.powerAttribute = powerAttribute;
        this.resistanceAttribute = resistanceAttribute;
        this.defaultCastSound = defaultCastSound;
        this.damageType = damageType;
    }

    public ResourceLocation getId() {
        return id;
    }

    public boolean isFocus(ItemStack stack) {
        return stack.is(focus);
    }

    public Component getDisplayName() {
        return displayName;
    }

    /** The entity's power multiplier for this school (1 without the attribute). */
    public double getPowerFor(LivingEntity entity) {
        return valueOf(entity, powerAttribute);
    }

    /** The entity's resistance multiplier for this school (1 without the attribute). */
    public double getResistanceFor(LivingEntity entity) {
        return valueOf(entity, resistanceAttribute);
    }

    private static double valueOf(LivingEntity entity, Holder<Attribute> attribute) {
        return entity != null && entity.getAttributes().hasAttribute(attribute) ? entity.getAttributeValue(attribute) : 1.0;
    }

    public SoundEvent getCastSound() {
        return defaultCastSound.value();
    }

    public ResourceKey<DamageType> getDamageType() {
        return damageType;
    }

    @Override
    public String toString() {
        return "SchoolType[" + id + "]";
    }
}
