// Stand-in for the spell mod's UpgradeUtils: the equipment slot an upgraded item counts in.
package io.redspace.ironsspellbooks.util;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

public final class UpgradeUtils {
    /** An armour piece's own slot; anything else is held in the main hand. */
    public static EquipmentSlot getRelevantEquipmentSlot(ItemStack stack) {
        return stack.getItem() instanceof ArmorItem armor ? armor.getEquipmentSlot() : EquipmentSlot.MAINHAND;
    }

    private UpgradeUtils() {
    }
}
