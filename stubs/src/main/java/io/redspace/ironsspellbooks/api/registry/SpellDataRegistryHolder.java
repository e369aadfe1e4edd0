// Stand-in for the spell mod's SpellDataRegistryHolder: a spell (resolved late, from its registry holder) at a level, preset on an item.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellData;

import java.util.function.Supplier;

public class SpellDataRegistryHolder {
    private final Supplier<AbstractSpell> spell;
    private final int level;

    public SpellDataRegistryHolder(Supplier<AbstractSpell> spell, int level) {
        this.spell = spell;
        this.level = level;
    }

    public static SpellDataRegistryHolder[] of(SpellDataRegistryHolder... holders) {
        return holders;
    }

    public SpellData getSpellData() {
        return new SpellData(spell.get(), level);
    }
}
