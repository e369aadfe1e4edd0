// Stand-in for the spell mod's CastSource: what a cast comes from, and whether it spends mana.
package io.redspace.ironsspellbooks.api.spells;

public enum CastSource {
    SPELLBOOK, SCROLL, MOB;

    /** Only a spell book cast spends the caster's mana; scrolls are used up instead, mobs cast freely. */
    public boolean consumesMana() {
        return this == SPELLBOOK;
    }
}
