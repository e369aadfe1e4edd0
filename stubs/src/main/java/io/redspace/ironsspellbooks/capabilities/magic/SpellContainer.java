// Stand-in for the spell mod's SpellContainer: a fixed number of spell slots as carried by an item.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable;
import io.redspace.ironsspellbooks.api.spells.SpellData;

import java.util.Arrays;
import java.util.List;

public class SpellContainer implements ISpellContainerMutable {
    private final SpellData[] slots;
    private final boolean spellWheel;
    private final boolean mustEquip;

    /** Empty slots. */
    public SpellContainer(int maxSpells, boolean spellWheel, boolean mustEquip) {
        this.slots = new SpellData[maxSpells];
        this.spellWheel = spellWheel;
        this.mustEquip = mustEquip;
    }

    /** The slots filled with the spells in order, and no more slots. */
    public SpellContainer(List<SpellData> spells, boolean spellWheel, boolean mustEquip) {
        this.slots = spells.toArray(new SpellData[0]);
        this.spellWheel = spellWheel;
        this.mustEquip = mustEquip;
    }

    private SpellContainer(SpellContainer from) {
        this.slots = from.slots.clone();
        this.spellWheel = from.spellWheel;
        this.mustEquip = from.mustEquip;
    }

    @Override
    public int getMaxSpellCount() {
        return slots.length;
    }

    @Override
    public int getActiveSpellCount() {
        return (int) Arrays.stream(slots).filter(s -> s != null).count();
    }

    @Override
    public boolean isEmpty() {
        return getActiveSpellCount() == 0;
    }

    @Override
    public boolean isSpellWheel() {
        return spellWheel;
    }

    @Override
    public boolean mustEquip() {
        return mustEquip;
    }

    @Override
    public SpellData getSpellAtIndex(int index) {
        return index >= 0 && index < slots.length && slots[index] != null ? slots[index] : SpellData.EMPTY;
    }

    @Override
    public ISpellContainerMutable mutableCopy() {
        return new SpellContainer(this);
    }

    @Override
    public boolean addSpellAtIndex(AbstractSpell spell, int level, int index, boolean locked) {
        if (index < 0 || index >= slots.length) {
            return false;
        }
        slots[index] = new SpellData(spell, level, locked);
        return true;
    }

    @Override
    public boolean removeSpellAtIndex(int index) {
        if (index < 0 || index >= slots.length) {
            return false;
        }
        slots[index] = null;
        return true;
    }

    @Override
    public ISpellContainer toImmutable() {
        return new SpellContainer(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SpellContainer other && Arrays.equals(other.slots, slots)
                && other.spellWheel == spellWheel && other.mustEquip == mustEquip;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(slots) * 31 + (spellWheel ? 2 : 0) + (mustEquip ? 1 : 0);
    }
}
