// Stand-in for the spell mod's SpellBook: a spell book with a number of spell slots and the attribute bonuses it grants when equipped.
package io.redspace.ironsspellbooks.item;

import io.redspace.ironsspellbooks.item.weapons.AttributeContainer;

import java.util.List;

import net.minecraft.world.item.Item;

public class SpellBook extends io.redspace.ironsspellbooks.item.curios.CurioBaseItem {
    private final int maxSpellSlots;
    private List<AttributeContainer> spellbookAttributes = List.of();

    public SpellBook(int maxSpellSlots, Item.Properties properties) {
        super(properties);
        this.maxSpellSlots = maxSpellSlots;
    }

    public SpellBook withSpellbookAttributes(AttributeContainer... attributes) {
        this.spellbookAttributes = List.of(attributes);
        return this;
    }

    public int getMaxSpellSlots() {
        return maxSpellSlots;
    }

    /** In the spell book slot it grants its spell book bonuses, under the given id; elsewhere nothing. */
    @Override
    public com.google.common.collect.Multimap<net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute>,
            net.minecraft.world.entity.ai.attributes.AttributeModifier> getAttributeModifiers(
            top.theillusivec4.curios.api.SlotContext slotContext, net.minecraft.resources.ResourceLocation id,
            net.minecraft.world.item.ItemStack stack) {
        var modifiers = super.getAttributeModifiers(slotContext, id, stack);
        if (slotContext.identifier().equals("spellbook")) {
            for (AttributeContainer container : spellbookAttributes)
                modifiers.put(container.attribute(),
                        new net.minecraft.world.entity.ai.attributes.AttributeModifier(id, container.value(), container.operation()));
        }
        return modifiers;
    }
}
