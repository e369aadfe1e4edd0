// Stand-in for the spell mod's ModifySpellLevelEvent: posted when a caster's level for a spell is resolved; the level is settable.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

public class ModifySpellLevelEvent extends Event {
    private final AbstractSpell spell;
    private final LivingEntity entity;
    private int level;

    public ModifySpellLevelEvent(AbstractSpell spell, LivingEntity entity, int baseLevel, int level) {
        this.spell = spell;
        this.entity = entity;
        this.level = level;
    }

    public AbstractSpell getSpell() {
        return spell;
    }

    /** The caster; may be null. */
    public LivingEntity getEntity() {
        return entity;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
