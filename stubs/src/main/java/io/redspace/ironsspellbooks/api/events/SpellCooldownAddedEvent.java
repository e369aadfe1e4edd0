// Stand-in for the spell mod's SpellCooldownAddedEvent: posted when a player's spell goes on cooldown (Pre: the length is settable).
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class SpellCooldownAddedEvent extends Event {
    private final AbstractSpell spell;
    private final Player player;
    protected int effectiveCooldown;

    protected SpellCooldownAddedEvent(int effectiveCooldown, AbstractSpell spell, Player player, CastSource castSource) {
        this.spell = spell;
        this.player = player;
        this.effectiveCooldown = effectiveCooldown;
    }

    public AbstractSpell getSpell() {
        return spell;
    }

    public Player getEntity() {
        return player;
    }

    public int getEffectiveCooldown() {
        return effectiveCooldown;
    }

    /** Before the cooldown is stored: listeners may change its length or cancel it. */
    public static class Pre extends SpellCooldownAddedEvent implements ICancellableEvent {
        public Pre(int effectiveCooldown, AbstractSpell spell, Player player, CastSource castSource) {
            super(effectiveCooldown, spell, player, castSource);
        }

        public void setEffectiveCooldown(int effectiveCooldown) {
            this.effectiveCooldown = effectiveCooldown;
        }
    }

    /** After the cooldown is stored. */
    public static class Post extends SpellCooldownAddedEvent {
        public Post(int effectiveCooldown, AbstractSpell spell, Player player, CastSource castSource) {
            super(effectiveCooldown, spell, player, castSource);
        }
    }
}
