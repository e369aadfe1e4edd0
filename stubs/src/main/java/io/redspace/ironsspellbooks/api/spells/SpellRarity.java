// Stand-in for the spell mod's SpellRarity: the five rarities, lowest first.
package io.redspace.ironsspellbooks.api.spells;

public enum SpellRarity {
    COMMON, UNCOMMON, RARE, EPIC, LEGENDARY
}
