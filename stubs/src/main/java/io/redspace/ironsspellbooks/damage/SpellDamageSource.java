// Stand-in for the spell mod's SpellDamageSource: damage from a spell, typed by the spell's school, with its own invulnerability ticks.
package io.redspace.ironsspellbooks.damage;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

public class SpellDamageSource extends DamageSource {
    private final AbstractSpell spell;
    /** Invulnerability ticks the hit leaves on its target; -1 keeps the usual ones. */
    private int iFrames = -1;
    private int fireTicks;
    private int freezeTicks;

    public SpellDamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity, AbstractSpell spell) {
        super(type, directEntity, causingEntity);
        this.spell = spell;
    }

    /** A source of the spell's school damage type. */
    public static SpellDamageSource source(@Nullable Entity directEntity, @Nullable Entity causingEntity, AbstractSpell spell) {
        return new SpellDamageSource(
                DamageSources.getHolderFromResource(directEntity != null ? directEntity : causingEntity, spell.getSchoolType().getDamageType()),
                directEntity, causingEntity, spell);
    }

    public AbstractSpell spell() {
        return spell;
    }

    public SpellDamageSource setIFrames(int iFrames) {
        this.iFrames = iFrames;
        return this;
    }

    public int getIFrames() {
        return iFrames;
    }

    /** Ticks of burning the hit sets on its target. */
    public SpellDamageSource setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
        return this;
    }

    public int getFireTicks() {
        return fireTicks;
    }

    /** Ticks of freezing the hit adds to its target. */
    public SpellDamageSource setFreezeTicks(int freezeTicks) {
        this.freezeTicks = freezeTicks;
        return this;
    }

    public int getFreezeTicks() {
        return freezeTicks;
    }

    /** Marks the damage as not dealt by the spell's hit itself (a damage-over-time tick or a reaction). */
    public SpellDamageSource indirect() {
        return this;
    }
}
