// Stand-in for the spell mod's PlayerCooldowns: the ticks left on each spell's cooldown for one caster.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.HashMap;
import java.util.Map;

public class PlayerCooldowns {
    private final Map<String, Integer> remaining = new HashMap<>();

    public void addCooldown(AbstractSpell spell, int ticks) {
        if (ticks > 0) {
            remaining.put(spell.getSpellId(), ticks);
        }
    }

    public boolean isOnCooldown(AbstractSpell spell) {
        return remaining.getOrDefault(spell.getSpellId(), 0) > 0;
    }

    public int getCooldownRemaining(AbstractSpell spell) {
        return remaining.getOrDefault(spell.getSpellId(), 0);
    }

    public void removeCooldown(String spellId) {
        remaining.remove(spellId);
    }

    /** Counts every cooldown down by the given ticks and forgets those that ran out. */
    public void tick(int ticks) {
        remaining.replaceAll((id, left) -> left - ticks);
        remaining.values().removeIf(left -> left <= 0);
    }
}
