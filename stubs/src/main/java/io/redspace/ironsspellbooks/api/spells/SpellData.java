// Stand-in for the spell mod's SpellData: a spell at a level, as held in a spell container slot.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;

import java.util.Objects;

public class SpellData {
    /** An empty slot: the none spell at level 0. */
    public static final SpellData EMPTY = new SpellData(SpellRegistry.none(), 0);

    private final AbstractSpell spell;
    private final int spellLevel;
    private final boolean locked;

    public SpellData(AbstractSpell spell, int level) {
        this(spell, level, false);
    }

    public SpellData(AbstractSpell spell, int level, boolean locked) {
        this.spell = Objects.requireNonNull(spell);
        this.spellLevel = level;
        this.locked = locked;
    }

    public AbstractSpell getSpell() {
        return spell;
    }

    public int getLevel() {
        return spellLevel;
    }

    public boolean isLocked() {
        return locked;
    }

    public SpellRarity getRarity() {
        return spell.getRarity(spellLevel);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SpellData other && other.spell.equals(spell) && other.spellLevel == spellLevel && other.locked == locked;
    }

    @Override
    public int hashCode() {
        return Objects.hash(spell, spellLevel, locked);
    }

    @Override
    public String toString() {
        return "SpellData[" + spell.getSpellId() + " level " + spellLevel + "]";
    }
}
