// Stand-in for the spell mod's SpellRarity: the five rarities, lowest first.
package io.redspace.ironsspellbooks.api.spells;

public enum SpellRarity {
    COMMON, UNCOMMON, RARE, EPIC, LEGENDARY;

    /** The rarity's rank, 0 for common up to 4 for legendary. */
    public int getValue() {
        return ordinal();
    }
}
