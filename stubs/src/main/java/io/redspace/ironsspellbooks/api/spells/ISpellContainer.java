// Stand-in for the spell mod's ISpellContainer: the spell slots an item stack carries (scrolls, spell books, imbued gear).
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.item.weapons.MagicSwordItem;
import io.redspace.ironsspellbooks.capabilities.magic.SpellContainer;
import io.redspace.ironsspellbooks.item.SpellBook;
import io.redspace.ironsspellbooks.item.armor.ImbuableChestplateArmorItem;
import io.redspace.ironsspellbooks.registries.ComponentRegistry;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface ISpellContainer {
    int getMaxSpellCount();

    int getActiveSpellCount();

    boolean isEmpty();

    /** The slot's spell, or SpellData.EMPTY. */
    SpellData getSpellAtIndex(int index);

    /** Whether its spells show in the spell wheel. */
    boolean isSpellWheel();

    /** Whether the item must be equipped for its spells to be cast. */
    boolean mustEquip();

    /** A copy that can be written to. */
    ISpellContainerMutable mutableCopy();

    /** Stores the container on the stack. */
    static void set(ItemStack stack, ISpellContainer container) {
        stack.set(ComponentRegistry.SPELL_CONTAINER, container);
    }

    /** Whether the stack holds spells, or its item is made to (spell book, spell sword, imbuable chestplate). */
    static boolean isSpellContainer(ItemStack stack) {
        return stack.has(ComponentRegistry.SPELL_CONTAINER) || itemDefault(stack.getItem()) != null;
    }

    /** The stack's container; its item's empty (or preset) one when the stack carries none yet; no slots otherwise. */
    static ISpellContainer get(ItemStack stack) {
        ISpellContainer container = stack.get(ComponentRegistry.SPELL_CONTAINER);
        if (container != null) {
            return container;
        }
        ISpellContainer preset = itemDefault(stack.getItem());
        return preset != null ? preset : new SpellContainer(0, false, false);
    }

    /** The stack's container, made and stored on the stack when it has none (one slot for a plain item). */
    static ISpellContainer getOrCreate(ItemStack stack) {
        ISpellContainer container = stack.get(ComponentRegistry.SPELL_CONTAINER);
        if (container == null) {
            ISpellContainer preset = itemDefault(stack.getItem());
            container = preset != null ? preset : new SpellContainer(1, false, false);
            stack.set(ComponentRegistry.SPELL_CONTAINER, container);
        }
        return container;
    }

    /** Writes the spell at the level as the scroll's single slot. */
    static void createScrollContainer(AbstractSpell spell, int spellLevel, ItemStack stack) {
        stack.set(ComponentRegistry.SPELL_CONTAINER, new SpellContainer(List.of(new SpellData(spell, spellLevel)), false, false));
    }

    @Nullable
    private static ISpellContainer itemDefault(@Nullable Item item) {
        if (item instanceof SpellBook book) {
            return new SpellContainer(book.getMaxSpellSlots(), true, true);
        }
        if (item instanceof MagicSwordItem sword) {
            return new SpellContainer(sword.getSpells(), false, true);
        }
        if (item instanceof ImbuableChestplateArmorItem armor && armor.isImbuable()) {
            return new SpellContainer(1, false, true);
        }
        return null;
    }
}
