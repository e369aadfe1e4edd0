// Stand-in for the spell mod's ISpellContainerMutable: a spell container being written to.
package io.redspace.ironsspellbooks.api.spells;

public interface ISpellContainerMutable extends ISpellContainer {
    /** Puts the spell at the level into the slot; false when the slot does not exist. */
    boolean addSpellAtIndex(AbstractSpell spell, int level, int index, boolean locked);

    /** A fixed copy to store on an item. */
    ISpellContainer toImmutable();
}
