// Stand-in for Minecraft's RandomStrollGoal: now and then a mob walks to a random nearby spot.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal {
    public static final int DEFAULT_INTERVAL = 120;
    protected final PathfinderMob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected final double speedModifier;
    protected int interval;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, DEFAULT_INTERVAL);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.interval = interval;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.isVehicle() || mob.getTarget() != null) return false;
        if (mob.getRandom().nextInt(adjustedTickDelay(interval)) != 0) return false;
        Vec3 pos = getPosition();
        if (pos == null) return false;
        wantedX = pos.x;
        wantedY = pos.y;
        wantedZ = pos.z;
        return true;
    }

    /** A spot up to 10 blocks away on the level of the mob's feet. */
    @Nullable
    protected Vec3 getPosition() {
        // This stub picks a point at the mob's own height with no terrain check, unlike Minecraft,
        // which asks DefaultRandomPos for a spot that can also lie several blocks up or down.
        double angle = Math.PI * 2 * mob.getRandom().nextDouble();
        double far = 2.0 + mob.getRandom().nextDouble() * 8.0;
        return new Vec3(mob.getX() + Math.cos(angle) * far, mob.getY(), mob.getZ() + Math.sin(angle) * far);
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone() && !mob.isVehicle();
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(wantedX, wantedY, wantedZ, speedModifier);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }
}
