// Stand-in for the spell mod's ICastData: data a spell keeps for the length of one cast.
package io.redspace.ironsspellbooks.api.spells;

public interface ICastData {
    /** Called when the cast ends. */
    void reset();
}
