// Stand-in for the spell mod's StaffItem: a staff (a weapon that also focuses spells).
package io.redspace.ironsspellbooks.item.weapons;

import net.minecraft.world.item.Item;

public class StaffItem extends Item {
    public StaffItem(Item.Properties properties) {
        super(properties);
    }
}
