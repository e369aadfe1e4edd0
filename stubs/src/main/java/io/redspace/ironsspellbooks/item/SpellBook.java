// Stand-in for the spell mod's SpellBook: a spell book with a number of spell slots and the attribute bonuses it grants when equipped.
package io.redspace.ironsspellbooks.item;

import io.redspace.ironsspellbooks.item.weapons.AttributeContainer;

import java.util.List;

import net.minecraft.world.item.Item;

public class SpellBook extends Item {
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

    /** The bonuses it grants while equipped in the spell book slot. */
    public List<AttributeContainer> getSpellbookAttributes() {
        return spellbookAttributes;
    }
}
