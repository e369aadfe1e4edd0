// Stand-in for the spell mod's UpgradeOrbItem: an upgrade orb; its upgrade type is its UPGRADE_ORB_TYPE component.
package io.redspace.ironsspellbooks.item;

import net.minecraft.world.item.Item;

public class UpgradeOrbItem extends Item {
    public UpgradeOrbItem(Item.Properties properties) {
        super(properties);
    }
}
