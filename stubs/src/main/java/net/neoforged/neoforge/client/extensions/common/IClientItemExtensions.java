// Stand-in for NeoForge's IClientItemExtensions: an item's client-side look hooks, registered per item (defaults otherwise).
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.component.DyedItemColor;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    /** The extensions registered for the stack's item, or the defaults. */
    static IClientItemExtensions of(ItemStack stack) {
        return ClientExtensionsManager.ITEMS.getOrDefault(stack.getItem(), DEFAULT);
    }

    default Model getGenericArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
        return original;
    }

    /** Leather's brown for an undyed dyeable item, its dye when dyed; white (-1) for the rest. */
    default int getDefaultDyeColor(ItemStack stack) {
        if (!stack.is(ItemTags.DYEABLE)) return -1;
        DyedItemColor dyed = stack.get(DataComponents.DYED_COLOR);
        return 0xFF000000 | (dyed != null ? dyed.rgb() : 0xA06540);
    }

    default int getArmorLayerTintColor(ItemStack stack, LivingEntity entity, ArmorMaterial.Layer layer, int layerIdx, int fallbackColor) {
        return layer.dyeable() ? fallbackColor : -1;
    }
}
