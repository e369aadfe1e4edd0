// Stand-in for the spell mod's PyromancerArmorItem: the fire school's mage armour.
package io.redspace.ironsspellbooks.item.armor;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.registries.ArmorMaterialRegistry;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class PyromancerArmorItem extends ImbuableChestplateArmorItem {
    public PyromancerArmorItem(ArmorItem.Type type, Item.Properties properties) {
        super(ArmorMaterialRegistry.SCHOOL, type, properties, schoolAttributes(AttributeRegistry.FIRE_SPELL_POWER));
    }

    @Override
    public GeoArmorRenderer<?> supplyRenderer() {
        return new GeoArmorRenderer<PyromancerArmorItem>();
    }
}
