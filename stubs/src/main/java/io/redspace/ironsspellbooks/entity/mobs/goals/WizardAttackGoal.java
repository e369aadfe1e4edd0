// Stand-in for the spell mod's WizardAttackGoal: a casting mob keeps its target in range and casts spells from its lists at it.
package io.redspace.ironsspellbooks.entity.mobs.goals;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class WizardAttackGoal extends Goal {
    /** Beyond this distance (squared) the mob walks toward its target. */
    private static final double CASTING_RANGE_SQR = 10.0 * 10.0;

    protected final AbstractSpellCastingMob mob;
    protected final double speedModifier;
    protected final int attackIntervalMin;
    protected final int attackIntervalMax;
    protected final List<AbstractSpell> attackSpells = new ArrayList<>();
    protected final List<AbstractSpell> defenseSpells = new ArrayList<>();
    protected final List<AbstractSpell> movementSpells = new ArrayList<>();
    protected final List<AbstractSpell> supportSpells = new ArrayList<>();
    protected float minSpellQuality = 0.1F;
    protected float maxSpellQuality = 0.4F;

    @Nullable
    protected AbstractSpell singleUseSpell;
    protected int singleUseDelay;
    protected int singleUseMinLevel;
    protected int singleUseMaxLevel;

    @Nullable
    protected LivingEntity target;
    protected int attackTime = -1;

    public WizardAttackGoal(AbstractSpellCastingMob mob, double speedModifier, int attackIntervalMin, int attackIntervalMax) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.attackIntervalMin = attackIntervalMin;
        this.attackIntervalMax = attackIntervalMax;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    public WizardAttackGoal setSpells(List<AbstractSpell> attack, List<AbstractSpell> defense,
                                      List<AbstractSpell> movement, List<AbstractSpell> support) {
        attackSpells.clear();
        attackSpells.addAll(attack);
        defenseSpells.clear();
        defenseSpells.addAll(defense);
        movementSpells.clear();
        movementSpells.addAll(movement);
        supportSpells.clear();
        supportSpells.addAll(support);
        return this;
    }

    /** The share of a spell's max level the mob casts at, drawn between the two. */
    public WizardAttackGoal setSpellQuality(float min, float max) {
        this.minSpellQuality = min;
        this.maxSpellQuality = max;
        return this;
    }

    /** One cast of the spell, once, after a delay drawn between the two (ticks with a target). */
    public WizardAttackGoal setSingleUseSpell(AbstractSpell spell, int minDelay, int maxDelay, int minLevel, int maxLevel) {
        this.singleUseSpell = spell;
        this.singleUseDelay = between(minDelay, maxDelay);
        this.singleUseMinLevel = minLevel;
        this.singleUseMaxLevel = maxLevel;
        return this;
    }

    @Override
    public boolean canUse() {
        LivingEntity candidate = mob.getTarget();
        if (candidate == null || !candidate.isAlive()) {
            return false;
        }
        target = candidate;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return canUse() || mob.isCasting();
    }

    @Override
    public void stop() {
        target = null;
        attackTime = -1;
        mob.setAggressive(false);
        mob.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        if (target == null) {
            return;
        }
        mob.setAggressive(true);
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        boolean sees = mob.hasLineOfSight(target);
        if (mob.distanceToSqr(target) > CASTING_RANGE_SQR || !sees) {
            mob.getNavigation().moveTo(target, speedModifier);
        } else {
            mob.getNavigation().stop();
        }

        if (mob.isCasting()) {
            AbstractSpell casting = mob.getCastingSpell();
            if (casting != null && casting.shouldAIStopCasting(mob.getMagicData().getCastingSpellLevel(), mob, target)) {
                mob.cancelCast();
            }
            return;
        }
        if (!sees) {
            return;
        }
        if (singleUseSpell != null && --singleUseDelay <= 0) {
            mob.initiateCastSpell(singleUseSpell, between(singleUseMinLevel, singleUseMaxLevel));
            singleUseSpell = null;
            return;
        }
        if (--attackTime <= 0) {
            castOne();
            attackTime = between(attackIntervalMin, attackIntervalMax);
        }
    }

    /** Casts a defensive spell when just hurt (half the time), otherwise an attack. */
    protected void castOne() {
        // Only the attack and defense lists are drawn from here, so movementSpells and
        // supportSpells are never cast in this stub, unlike the spell mod's goal, which also
        // weighs movement and support spells when it picks what to cast.
        List<AbstractSpell> from = !defenseSpells.isEmpty() && mob.hurtTime > 0 && mob.getRandom().nextBoolean()
                ? defenseSpells : attackSpells;
        if (from.isEmpty()) {
            return;
        }
        AbstractSpell spell = from.get(mob.getRandom().nextInt(from.size()));
        mob.initiateCastSpell(spell, spellLevel(spell));
    }

    /** The level from the spell quality: a drawn share of the spell's max level, at least 1. */
    protected int spellLevel(AbstractSpell spell) {
        float quality = minSpellQuality + mob.getRandom().nextFloat() * (maxSpellQuality - minSpellQuality);
        return Math.max(1, Math.round(quality * spell.getMaxLevel()));
    }

    private int between(int min, int max) {
        return max <= min ? min : min + mob.getRandom().nextInt(max - min + 1);
    }
}
