// Stand-in for the spell mod's SpellFilter: picks random spells, limited to one school (or any school).
package io.redspace.ironsspellbooks.loot;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SchoolType;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;

public class SpellFilter {
    @Nullable
    private final SchoolType school;

    public SpellFilter(@Nullable SchoolType school) {
        this.school = school;
    }

    /** The enabled registered spells of the school (all schools when none is set). */
    public List<AbstractSpell> getApplicableSpells() {
        List<AbstractSpell> spells = new ArrayList<>();
        for (AbstractSpell spell : SpellRegistry.REGISTRY) {
            if (spell.isEnabled() && (school == null || spell.getSchoolType() == school)) {
                spells.add(spell);
            }
        }
        return spells;
    }

    /** A random applicable spell, or the none spell when there is none. */
    public AbstractSpell getRandomSpell(RandomSource random) {
        List<AbstractSpell> spells = getApplicableSpells();
        return spells.isEmpty() ? SpellRegistry.none() : spells.get(random.nextInt(spells.size()));
    }
}
