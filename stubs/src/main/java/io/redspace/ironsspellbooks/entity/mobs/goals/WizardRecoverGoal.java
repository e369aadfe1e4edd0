// Stand-in for the spell mod's WizardRecoverGoal: a hurt casting mob out of combat drinks a healing potion now and then.
package io.redspace.ironsspellbooks.entity.mobs.goals;

import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;

import net.minecraft.world.entity.ai.goal.Goal;

public class WizardRecoverGoal extends Goal {
    /** Ticks between two potions. */
    private static final int INTERVAL = 200;
    /** What one potion of healing heals. */
    private static final float POTION_HEAL = 4.0F;

    protected final AbstractSpellCastingMob mob;
    private int cooldown;

    public WizardRecoverGoal(AbstractSpellCastingMob mob) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        return mob.getTarget() == null && !mob.isCasting() && mob.getHealth() < mob.getMaxHealth();
    }

    @Override
    public boolean canContinueToUse() {
        return false;
    }

    @Override
    public void start() {
        mob.heal(POTION_HEAL);
        cooldown = INTERVAL;
    }
}
