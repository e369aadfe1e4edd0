// Stand-in for NeoForge's ClientHooks: the armour model and texture hooks.
package net.neoforged.neoforge.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public final class ClientHooks {
    public static Model getArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
        return IClientItemExtensions.of(stack).getGenericArmorModel(entity, stack, slot, original);
    }

    /**
     * This stub always returns the layer's own texture; NeoForge first lets the item's hook choose
     * one.
     */
    public static ResourceLocation getArmorTexture(Entity entity, ItemStack stack, ArmorMaterial.Layer layer, boolean innerModel,
                                                   EquipmentSlot slot) {
        return layer.texture(innerModel);
    }

    private ClientHooks() {
    }
}
