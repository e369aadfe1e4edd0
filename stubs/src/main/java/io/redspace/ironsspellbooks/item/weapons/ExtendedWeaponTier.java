// Stand-in for the spell mod's ExtendedWeaponTier: a sword tier (durability, damage, speed, enchantability, repair item) with attribute bonuses.
package io.redspace.ironsspellbooks.item.weapons;

import java.util.function.Supplier;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

public class ExtendedWeaponTier implements IronsWeaponTier {
    private final int uses;
    private final float damage;
    private final float speed;
    private final AttributeContainer[] attributes;

    /**
     * Enchantability, the drop-block tag and the repair ingredient are ignored in this stub and
     * have no getters, unlike the mod's tier, which keeps them.
     */
    public ExtendedWeaponTier(int uses, float damage, float speed, int enchantmentValue, TagKey<Block> incorrectBlocksForDrops,
                              Supplier<Ingredient> repairIngredient, AttributeContainer... attributes) {
        this.uses = uses;
        this.damage = damage;
        this.speed = speed;
        this.attributes = attributes;
    }

    public int getUses() {
        return uses;
    }

    @Override
    public float getAttackDamageBonus() {
        return damage;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public AttributeContainer[] getAdditionalAttributes() {
        return attributes;
    }
}
