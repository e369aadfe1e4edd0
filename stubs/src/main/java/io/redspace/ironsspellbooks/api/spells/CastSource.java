// Stand-in for the spell mod's CastSource: what a cast comes from, and whether it spends mana.
package io.redspace.ironsspellbooks.api.spells;

public enum CastSource {
    SPELLBOOK, SCROLL, SWORD, MOB;

    /** A spell book or a spell sword spends the caster's mana; scrolls are used up instead, mobs cast freely. */
    public boolean consumesMana() {
        return this == SPELLBOOK || this == SWORD;
    }
}
