// Stand-in for the spell mod's SpellContainer: a fixed number of spell slots as carried by an item.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable;
import io.redspace.ironsspellbooks.api.spells.SpellData;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpellContainer implements ISpellContainerMutable {
    /** Saves the slot count, the two flags and each filled slot (spell id, index, level, locked). */
    public static final Codec<ISpellContainer> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ISpellContainer container) {
            List<T> data = new ArrayList<>();
            for (int i = 0; i < container.getMaxSpellCount(); i++) {
                SpellData slot = container.getSpellAtIndex(i);
                if (slot == SpellData.EMPTY) continue;
                DataResult<T> entry = DataResult.success(ops.emptyMap());
                int index = i;
                entry = entry.flatMap(m -> ops.mergeToMap(m, "id", ops.createString(slot.getSpell().getSpellId())))
                        .flatMap(m -> ops.mergeToMap(m, "index", ops.createInt(index)))
                        .flatMap(m -> ops.mergeToMap(m, "level", ops.createInt(slot.getLevel())))
                        .flatMap(m -> ops.mergeToMap(m, "locked", ops.createBoolean(slot.isLocked())));
                data.add(entry.getOrThrow());
            }
            return DataResult.success(ops.emptyMap())
                    .flatMap(m -> ops.mergeToMap(m, "maxSpells", ops.createInt(container.getMaxSpellCount())))
                    .flatMap(m -> ops.mergeToMap(m, "spellWheel", ops.createBoolean(container.isSpellWheel())))
                    .flatMap(m -> ops.mergeToMap(m, "mustEquip", ops.createBoolean(container.mustEquip())))
                    .flatMap(m -> ops.mergeToMap(m, "data", ops.createList(data.stream())));
        }

        @Override
        public <T> DataResult<ISpellContainer> parse(DynamicOps<T> ops, T input) {
            try {
                SpellContainer container = new SpellContainer(
                        ops.get(input, "maxSpells").flatMap(ops::getNumberValue).getOrThrow().intValue(),
                        ops.get(input, "spellWheel").flatMap(ops::getBooleanValue).getOrThrow(),
                        ops.get(input, "mustEquip").flatMap(ops::getBooleanValue).getOrThrow());
                for (T entry : ops.get(input, "data").flatMap(ops::getStream).getOrThrow().toList()) {
                    container.addSpellAtIndex(
                            SpellRegistry.getSpell(ops.get(entry, "id").flatMap(ops::getStringValue).getOrThrow()),
                            ops.get(entry, "level").flatMap(ops::getNumberValue).getOrThrow().intValue(),
                            ops.get(entry, "index").flatMap(ops::getNumberValue).getOrThrow().intValue(),
                            ops.get(entry, "locked").flatMap(ops::getBooleanValue).getOrThrow());
                }
                return DataResult.success(container);
            } catch (RuntimeException e) {
                return DataResult.error(e::getMessage);
            }
        }
    };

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
