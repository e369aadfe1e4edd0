// Stand-in for the spell mod's SpellOnCastEvent: posted when a player's cast goes off; the mana cost and level are settable.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SchoolType;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class SpellOnCastEvent extends Event implements ICancellableEvent {
    private final Player player;
    private final int originalManaCost;
    private final SchoolType schoolType;
    private final CastSource castSource;
    private int spellLevel;
    private int manaCost;

    /**
     * The spellId argument is dropped in this stub, while the spell mod's event stores it and
     * returns it from getSpellId.
     */
    public SpellOnCastEvent(Player player, String spellId, int spellLevel, int manaCost, SchoolType schoolType, CastSource castSource) {
        this.player = player;
        this.spellLevel = spellLevel;
        this.originalManaCost = manaCost;
        this.manaCost = manaCost;
        this.schoolType = schoolType;
        this.castSource = castSource;
    }

    public Player getEntity() {
        return player;
    }

    public int getSpellLevel() {
        return spellLevel;
    }

    public int getOriginalManaCost() {
        return originalManaCost;
    }

    public int getManaCost() {
        return manaCost;
    }

    public void setManaCost(int manaCost) {
        this.manaCost = manaCost;
    }

    public SchoolType getSchoolType() {
        return schoolType;
    }

    public CastSource getCastSource() {
        return castSource;
    }
}
