// Stand-in for the spell mod's ExtendedSwordItem: a sword of an extended tier, whose attack modifiers include the tier's attribute bonuses.
package io.redspace.ironsspellbooks.api.item.weapons;

import io.redspace.ironsspellbooks.item.weapons.AttributeContainer;
import io.redspace.ironsspellbooks.item.weapons.ExtendedWeaponTier;
import io.redspace.ironsspellbooks.item.weapons.IronsWeaponTier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class ExtendedSwordItem extends Item {
    public static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    public static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");

    public ExtendedSwordItem(ExtendedWeaponTier tier, Item.Properties properties) {
        // Only the durability is taken from the tier in this stub, and the class extends Item,
        // while the spell mod's ExtendedSwordItem is a SwordItem.
        super(properties.durability(tier.getUses()));
    }

    /** In the main hand: attack damage and speed from the tier, plus its attribute bonuses. */
    public static ItemAttributeModifiers createAttributes(IronsWeaponTier tier) {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, tier.getAttackDamageBonus(),
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, tier.getSpeed(),
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);
        for (AttributeContainer container : tier.getAdditionalAttributes()) {
            builder.add(container.attribute(), container.createModifier("mainhand"), EquipmentSlotGroup.MAINHAND);
        }
        return builder.build();
    }
}
