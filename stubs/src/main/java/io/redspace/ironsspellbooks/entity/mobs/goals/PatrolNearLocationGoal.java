// Stand-in for the spell mod's PatrolNearLocationGoal: an idle mob now and then walks to a random spot near where it started.
package io.redspace.ironsspellbooks.entity.mobs.goals;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/**
 * Remembers its first checked position, then with no target and no path rolls 1 in 120 per check
 * to walk within radius of it.
 */
public class PatrolNearLocationGoal extends Goal {
    protected final PathfinderMob mob;
    protected final float radius;
    protected final double speedModifier;
    @Nullable
    protected Vec3 origin;

    public PatrolNearLocationGoal(PathfinderMob mob, float radius, double speedModifier) {
        this.mob = mob;
        this.radius = radius;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (origin == null) {
            origin = mob.position();
        }
        return mob.getTarget() == null && mob.getNavigation().isDone() && mob.getRandom().nextInt(120) == 0;
    }

    @Override
    public boolean canContinueToUse() {
        return mob.getTarget() == null && !mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        double angle = mob.getRandom().nextDouble() * Math.PI * 2;
        double distance = mob.getRandom().nextDouble() * radius;
        mob.getNavigation().moveTo(origin.x + Math.cos(angle) * distance, origin.y, origin.z + Math.sin(angle) * distance, speedModifier);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }
}
