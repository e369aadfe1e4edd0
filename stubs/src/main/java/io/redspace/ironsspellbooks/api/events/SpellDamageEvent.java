// Stand-in for the spell mod's SpellDamageEvent: posted before spell damage lands; cancellable, amount settable.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.damage.SpellDamageSource;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class SpellDamageEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    private float amount;

    /**
     * The source argument is dropped in this stub, while the spell mod's event keeps it for
     * getSpellDamageSource.
     */
    public SpellDamageEvent(LivingEntity target, float amount, SpellDamageSource source) {
        this.entity = target;
        this.amount = amount;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public float getAmount() {
        return amount;
    }
}
