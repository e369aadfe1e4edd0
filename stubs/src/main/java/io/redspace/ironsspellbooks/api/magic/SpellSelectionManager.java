// Stand-in for the spell mod's SpellSelectionManager: the names of the equipment slots a cast can come from.
package io.redspace.ironsspellbooks.api.magic;

public class SpellSelectionManager {
    public static final String MAINHAND = "mainhand";
    public static final String OFFHAND = "offhand";

    private SpellSelectionManager() {
    }
}
