// Stand-in for the spell mod's PlayerRecasts: the spells a caster may still recast (none are ever granted here).
package io.redspace.ironsspellbooks.capabilities.magic;

import java.util.HashMap;
import java.util.Map;

public class PlayerRecasts {
    /** Remaining recasts by spell id. */
    private final Map<String, Integer> recasts = new HashMap<>();

    public boolean hasRecastForSpell(String spellId) {
        return recasts.getOrDefault(spellId, 0) > 0;
    }
}
