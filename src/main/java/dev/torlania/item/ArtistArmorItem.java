/*
 * Defines an imbuable chestplate-style armor piece on the shared school armor material, with the
 * attribute set chosen for the power color school, and supplies its GeckoLib renderer on the
 * client.
 */
package dev.torlania.item;

import dev.torlania.client.ArtistArmorRenderer;
import dev.torlania.registry.ColorRegistries;

import io.redspace.ironsspellbooks.item.armor.ImbuableChestplateArmorItem;
import io.redspace.ironsspellbooks.registries.ArmorMaterialRegistry;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

/**
 * Power-school armor on the school armor material, rendered by
 * {@link ArtistArmorRenderer}.
 */
public final class ArtistArmorItem extends ImbuableChestplateArmorItem {

    public ArtistArmorItem(ArmorItem.Type type, Item.Properties props) {
        // The slot type comes from the caller, so one class can back each piece of the set while
        // material and attributes stay fixed.
        super(ArmorMaterialRegistry.SCHOOL, type, props, schoolAttributes(ColorRegistries.POWER));
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public GeoArmorRenderer<?> supplyRenderer() {
        return new ArtistArmorRenderer();
    }
}
