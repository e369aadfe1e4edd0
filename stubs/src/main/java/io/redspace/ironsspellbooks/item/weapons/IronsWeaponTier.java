// Stand-in for the spell mod's IronsWeaponTier: a weapon tier's damage, speed and extra attribute bonuses.
package io.redspace.ironsspellbooks.item.weapons;

public interface IronsWeaponTier {
    float getAttackDamageBonus();

    float getSpeed();

    AttributeContainer[] getAdditionalAttributes();
}
