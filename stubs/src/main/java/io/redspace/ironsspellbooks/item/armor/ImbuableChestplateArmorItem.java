// Stand-in for the spell mod's ImbuableChestplateArmorItem: mage armour with attribute bonuses; the chestplate can hold one spell.
package io.redspace.ironsspellbooks.item.armor;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.item.weapons.AttributeContainer;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Armour whose modifiers are its own plus the given bonuses in its slot, built once and then kept;
 * only the chestplate counts as imbuable. The GeckoLib renderer is asked of the subclass on first
 * use, then reused and prepared for each entity, stack and slot.
 */
public abstract class ImbuableChestplateArmorItem extends ArmorItem implements GeoItem {
    private final AttributeContainer[] additionalAttributes;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private ItemAttributeModifiers modifiers;

    public ImbuableChestplateArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, Item.Properties properties,
                                       AttributeContainer... additionalAttributes) {
        super(material, type, properties);
        this.additionalAttributes = additionalAttributes;
    }

    /** A school's robe bonuses: +125 max mana, +10% power in the school and +5% spell power. */
    public static AttributeContainer[] schoolAttributes(Holder<Attribute> schoolPower) {
        return new AttributeContainer[]{
                new AttributeContainer(AttributeRegistry.MAX_MANA, 125, AttributeModifier.Operation.ADD_VALUE),
                new AttributeContainer(schoolPower, 0.1, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                new AttributeContainer(AttributeRegistry.SPELL_POWER, 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE)};
    }

    /** Whether the piece can hold a spell: only the chestplate. */
    public boolean isImbuable() {
        return getType() == ArmorItem.Type.CHESTPLATE;
    }

    /** The armour's own modifiers plus the bonuses, in the piece's slot. */
    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        if (modifiers == null) {
            EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(getType().getSlot());
            ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
            for (ItemAttributeModifiers.Entry entry : super.getDefaultAttributeModifiers().modifiers()) {
                builder.add(entry.attribute(), entry.modifier(), entry.slot());
            }
            for (AttributeContainer container : additionalAttributes) {
                builder.add(container.attribute(), container.createModifier(getType().getName()), group);
            }
            modifiers = builder.build();
        }
        return modifiers;
    }

    /** The client renderer of the armour. */
    public abstract GeoArmorRenderer<?> supplyRenderer();

    /** The armour's GeckoLib renderer, made on first use and kept. */
    @Override
    public void createGeoRenderer(java.util.function.Consumer<software.bernie.geckolib.animatable.client.GeoRenderProvider> consumer) {
        consumer.accept(new software.bernie.geckolib.animatable.client.GeoRenderProvider() {
            private GeoArmorRenderer<?> renderer;

            @Override
            public <T extends net.minecraft.world.entity.LivingEntity> GeoArmorRenderer<?> getGeoArmorRenderer(
                    T entity, net.minecraft.world.item.ItemStack stack, net.minecraft.world.entity.EquipmentSlot slot,
                    net.minecraft.client.model.HumanoidModel<T> original) {
                if (renderer == null) renderer = supplyRenderer();
                renderer.prepForRender(entity, stack, slot);
                return renderer;
            }
        });
    }

    // Animation playback is not modelled: no controllers.
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
