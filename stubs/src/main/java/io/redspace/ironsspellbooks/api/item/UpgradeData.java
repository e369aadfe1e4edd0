// Stand-in for the spell mod's UpgradeData: the upgrade orbs applied to an item, kept in its UPGRADE_DATA component (their attribute bonus is not modelled).
package io.redspace.ironsspellbooks.api.item;

import java.util.LinkedHashMap;
import java.util.Map;

import io.redspace.ironsspellbooks.item.armor.UpgradeOrbType;
import io.redspace.ironsspellbooks.registries.ComponentRegistry;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public record UpgradeData(Map<Holder<UpgradeOrbType>, Integer> upgrades, EquipmentSlot slot) {
    public static final UpgradeData NONE = new UpgradeData(Map.of(), null);

    public static UpgradeData getUpgradeData(ItemStack stack) {
        UpgradeData data = stack.get(ComponentRegistry.UPGRADE_DATA);
        return data == null ? NONE : data;
    }

    /** Adds one upgrade of the type to the stack and returns the stack's new data. */
    public UpgradeData addUpgrade(ItemStack stack, Holder<UpgradeOrbType> type, EquipmentSlot slot) {
        Map<Holder<UpgradeOrbType>, Integer> added = new LinkedHashMap<>(upgrades);
        added.merge(type, 1, Integer::sum);
        UpgradeData data = new UpgradeData(Map.copyOf(added), slot);
        stack.set(ComponentRegistry.UPGRADE_DATA, data);
        return data;
    }

    public int getTotalUpgrades() {
        return upgrades.values().stream().mapToInt(Integer::intValue).sum();
    }
}
