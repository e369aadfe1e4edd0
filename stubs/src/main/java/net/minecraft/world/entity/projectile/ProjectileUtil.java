// Stand-in for Minecraft's ProjectileUtil: what a moving projectile hits next (blocks first, then entities).
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        return getHitResultOnMoveVector(projectile, filter, ClipContext.Block.COLLIDER);
    }

    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter, ClipContext.Block block) {
        Vec3 motion = projectile.getDeltaMovement();
        // The margin is a fixed 0.3 here, while Minecraft grows it from 0 to 0.3 over the
        // projectile's first ticks.
        return getHitResult(projectile.position(), projectile, filter, motion, projectile.level(), 0.3F, block);
    }

    public static HitResult getHitResult(Vec3 from, Entity projectile, Predicate<Entity> filter, Vec3 motion, Level level,
            float margin, ClipContext.Block block) {
        Vec3 to = from.add(motion);
        HitResult hit = level.clip(new ClipContext(from, to, block, ClipContext.Fluid.NONE, projectile));
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        EntityHitResult entityHit = getEntityHitResult(level, projectile, from, to,
                projectile.getBoundingBox().expandTowards(motion).inflate(1.0), filter, margin);
        return entityHit != null ? entityHit : hit;
    }

    /** The nearest entity (by the filter) whose box, grown by the margin, the segment passes through. */
    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area,
            Predicate<Entity> filter, float margin) {
        double best = Double.MAX_VALUE;
        Entity found = null;
        Vec3 where = null;
        for (Entity entity : level.getEntities(projectile, area, filter)) {
            AABB box = entity.getBoundingBox().inflate(margin);
            Optional<Vec3> clip = box.clip(from, to);
            Vec3 at = clip.orElse(box.contains(from) ? from : null);
            if (at == null) continue;
            double distance = from.distanceToSqr(at);
            if (distance < best) {
                best = distance;
                found = entity;
                where = at;
            }
        }
        return found == null ? null : new EntityHitResult(found, where);
    }
}
