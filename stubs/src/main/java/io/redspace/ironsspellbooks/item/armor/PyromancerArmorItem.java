// Stand-in for the spell mod's PyromancerArmorItem: the fire school's mage armour.
package io.redspace.ironsspellbooks.item.armor;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.entity.armor.GenericCustomArmorRenderer;
import io.redspace.ironsspellbooks.registries.ArmorMaterialRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

/**
 * Fire-school armour: the school material plus schoolAttributes for fire spell power, drawn by a
 * renderer whose model, texture and animation are fixed paths under the irons_spellbooks
 * namespace.
 */
public class PyromancerArmorItem extends ImbuableChestplateArmorItem {
    public PyromancerArmorItem(ArmorItem.Type type, Item.Properties properties) {
        super(ArmorMaterialRegistry.SCHOOL, type, properties, schoolAttributes(AttributeRegistry.FIRE_SPELL_POWER));
    }

    @Override
    public GeoArmorRenderer<?> supplyRenderer() {
        return new GenericCustomArmorRenderer<>(new GeoModel<PyromancerArmorItem>() {
            @Override
            public ResourceLocation getModelResource(PyromancerArmorItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "geo/pyromancer_armor.geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(PyromancerArmorItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "textures/models/armor/pyromancer.png");
            }

            @Override
            public ResourceLocation getAnimationResource(PyromancerArmorItem animatable) {
                return ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "animations/wizard_armor_animation.json");
            }
        });
    }
}
