// Stand-in for Minecraft's PathNavigation: walks a mob straight toward its goal (no path finding).
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable
    private Vec3 goal;
    @Nullable
    private Entity followed;
    protected double speedModifier;
    private int stuckTicks;
    private Vec3 lastPosition = Vec3.ZERO;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        goal = new Vec3(x, y, z);
        followed = null;
        speedModifier = speed;
        stuckTicks = 0;
        // Always true in this stub, unlike Minecraft, which returns false when no path to the spot
        // can be found.
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        if (entity.level() != mob.level()) return false;
        moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
        followed = entity;
        return true;
    }

    public boolean isDone() {
        return goal == null;
    }

    public void stop() {
        goal = null;
        followed = null;
    }

    public void tick() {
        if (goal == null) return;
        if (followed != null) {
            if (!followed.isAlive() || followed.level() != mob.level()) {
                stop();
                return;
            }
            goal = followed.position();
        }
        double dx = goal.x - mob.getX();
        double dz = goal.z - mob.getZ();
        double reach = Math.max(0.5, mob.getBbWidth() * 0.5 + (followed != null ? followed.getBbWidth() * 0.5 : 0.0));
        if (dx * dx + dz * dz <= reach * reach && Math.abs(goal.y - mob.getY()) < 2.0) {
            stop();
            return;
        }
        Vec3 here = mob.position();
        if (here.distanceToSqr(lastPosition) < 1.0E-6) {
            if (++stuckTicks > 100) {
                stop();
                return;
            }
        } else {
            stuckTicks = 0;
        }
        lastPosition = here;
        mob.getMoveControl().setWantedPosition(goal.x, goal.y, goal.z, speedModifier);
    }
}
