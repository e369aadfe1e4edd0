// Stand-in for Minecraft's ResetUniversalAngerTargetGoal: ends universal anger (the game rule is off by default).
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.goal.Goal;

public class ResetUniversalAngerTargetGoal<T extends Mob & NeutralMob> extends Goal {
    private final T mob;

    public ResetUniversalAngerTargetGoal(T mob, boolean alertOthersOfSameType) {
        this.mob = mob;
    }

    /** Universal anger is a game rule that is off by default; without it this goal never runs. */
    @Override
    public boolean canUse() {
        return false;
    }

    @Override
    public void start() {
        mob.forgetCurrentTargetAndRefreshUniversalAnger();
    }
}
