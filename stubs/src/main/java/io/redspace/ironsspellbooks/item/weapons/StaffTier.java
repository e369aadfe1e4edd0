// Stand-in for the spell mod's StaffTier: a staff's damage, speed and attribute bonuses.
package io.redspace.ironsspellbooks.item.weapons;

/**
 * Holds the damage, speed and bonus array it is given; the getters return them unchanged.
 */
public class StaffTier implements IronsWeaponTier {
    private final float damage;
    private final float speed;
    private final AttributeContainer[] attributes;

    public StaffTier(float damage, float speed, AttributeContainer... attributes) {
        this.damage = damage;
        this.speed = speed;
        this.attributes = attributes;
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
