/*
 * Runs a black rain area spell. On the server, applyEffect blackens each non-allied, unsheltered
 * target through ColorStateManager, at most once per configured interval per target. On the first
 * server tick, plan builds a time-sorted schedule of puddle coatings for random ground columns
 * inside the radius. tick then releases those coatings through BlackPuddles as tickCount reaches
 * each one. The cloud height is computed once and cached, and both the shelter check and the
 * planning read it. On the client the entity only forwards to particleReceiver.
 */
package dev.torlania.entity;

import dev.torlania.ColorConfig;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.BlackPuddles;
import dev.torlania.server.ColorStateManager;

import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.entity.spells.AoeEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A black rain cloud over an area. Unsheltered targets beneath it are blackened, and
 * the ground below is coated with black puddles in timed stages.
 */
public final class BlackRain extends AoeEntity {
    public static final float HEIGHT = 12f;

    /** Client-side particle hook; a no-op until set. */
    public static Consumer<BlackRain> particleReceiver = (rain) -> {};

    /** A scheduled coating: when, where, and which stage. */
    private record Coat(int tick, BlockPos pos, int stage) {}

    /** Game time each target last received a rain stack. */
    private final Map<UUID, Long> lastStack = new HashMap<>();

    /**
     * Null until the first server tick, then sorted by tick. next is the index of the first coat
     * not yet released.
     */
    private List<Coat> schedule;
    private int next;
    /**
     * NaN means the height is not computed yet. Once set, it is reused, so blocks placed or broken
     * overhead later are not noticed.
     */
    private double cloud = Double.NaN;

    public BlackRain(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        setCircular();
        reapplicationDelay = 5;
    }

    /**
     * The potency is kept as the entity's damage value and later passed on as both the blacken
     * power and the coating power.
     */
    public void configure(LivingEntity caster, float radius, int ticks, double potency) {
        setOwner(caster);
        setRadius(radius);
        setDuration(ticks);
        setDamage((float) potency);
    }

    @Override
    public float getParticleCount() {
        // No base particles are produced; the visuals come only from particleReceiver.
        return 0;
    }

    @Override
    public Optional<ParticleOptions> getParticle() {
        return Optional.empty();
    }

    @Override
    public void ambientParticles() {
        if (level().isClientSide) {
            particleReceiver.accept(this);
        }
    }

    @Override
    protected Vec3 getInflation() {
        return new Vec3(0, HEIGHT, 0);
    }

    @Override
    protected boolean canHitTargetForGroundContext(LivingEntity target) {
        return true;
    }

    /** Allies of the owner are not hit. */
    @Override
    protected boolean canHitEntity(Entity target) {
        return super.canHitEntity(target) && !DamageSources.isFriendlyFireBetween(getOwner(), target);
    }

    /** Height of the cloud: just below the closest roof, or {@link #HEIGHT} above the rain when open. */
    public double cloudY() {
        if (Double.isNaN(cloud)) {
            // The ray starts half a block above the entity. For an entity at y=64, a roof hit at
            // y=70 gives a cloud height of 69.9; with no hit the cloud is at 76.5.
            Vec3 start = position().add(0, 0.5, 0);
            BlockHitResult roof = level().clip(new ClipContext(start, start.add(0, HEIGHT, 0),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            cloud = roof.getType() == HitResult.Type.BLOCK ? roof.getLocation().y - 0.1 : start.y + HEIGHT;
        }
        return cloud;
    }

    /** True when a block lies between the cloud and the top of the target. */
    public boolean sheltered(LivingEntity target) {
        double roof = target.getBoundingBox().maxY;
        // A target whose top reaches the cloud is never sheltered.
        if (roof >= cloudY()) return false;
        // A vertical ray runs from the cloud down to the top of the target, at the target's x and
        // z. Any collider block on it counts as shelter.
        BlockHitResult hit = level().clip(new ClipContext(new Vec3(target.getX(), cloudY(), target.getZ()),
                new Vec3(target.getX(), roof, target.getZ()),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hit.getType() == HitResult.Type.BLOCK;
    }

    @Override
    public void applyEffect(LivingEntity target) {
        long now = level().getGameTime();
        Long last = lastStack.get(target.getUUID());
        // && binds tighter than ||, so the target is skipped if it was stacked within the interval
        // or if it is sheltered.
        if (last != null && now - last < ColorConfig.RAIN_STACK_INTERVAL.get() || sheltered(target)) return;
        // The time is recorded only when blacken reports success, so a failed attempt is retried
        // on a later tick.
        if (ColorStateManager.blacken(target, getOwner(), ColorRegistries.DROPLETS.get(), getDamage(), 1)) {
            lastStack.put(target.getUUID(), now);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel serverLevel) || isRemoved()) return;
        // The plan is built once; the schedule is fixed after that.
        if (schedule == null) plan(serverLevel);
        // Because the schedule is sorted, the loop stops at the first future coat, and several
        // coats may be released on the same tick.
        while (next < schedule.size() && schedule.get(next).tick <= tickCount) {
            Coat coat = schedule.get(next++);
            BlackPuddles.coat(serverLevel, coat.pos, coat.stage, getOwner(), getDamage());
        }
        // The rain sound plays on ticks 1, 11, 21 and so on.
        if ((tickCount - 1) % 10 == 0) {
            playSound(SoundEvents.WEATHER_RAIN_ABOVE, 1.5F, 0.55F + random.nextFloat() * 0.1F);
        }
    }

    /** Picks ground columns inside the radius and schedules three coating stages at random times for each. */
    private void plan(ServerLevel serverLevel) {
        schedule = new ArrayList<>();
        float radius = getRadius();
        int extent = Mth.ceil(radius);
        int cloudBlock = Mth.floor(cloudY());
        // The scan reaches down to four blocks below the entity's block.
        int origin = Mth.floor(getY()) - 4;
        double chance = ColorConfig.RAIN_BLOCKS.get();
        // Coating ticks are drawn from 5 to window + 4. For example, a duration of 100 gives
        // window 90 and ticks 5 to 94.
        int window = Math.max(1, getDuration() - 10);
        for (int dx = -extent; dx <= extent; dx++) {
            for (int dz = -extent; dz <= extent; dz++) {
                int x = Mth.floor(getX()) + dx;
                int z = Mth.floor(getZ()) + dz;
                double ox = x + 0.5 - getX();
                double oz = z + 0.5 - getZ();
                // The test uses the column centre. For radius 3, a column centred at offset (2.5,
                // 2.5) has 12.5 > 9 and is skipped.
                if (ox * ox + oz * oz > radius * radius) continue;
                // RAIN_BLOCKS is the chance that any given column in the circle gets puddles.
                if (random.nextDouble() >= chance) continue;
                BlockPos ground = surface(serverLevel, x, z, cloudBlock, origin);
                if (ground == null) continue;
                int[] stackTicks = {5 + random.nextInt(window), 5 + random.nextInt(window), 5 + random.nextInt(window)};
                // Sorting makes stage 1 come no later than stage 2, and stage 2 no later than
                // stage 3.
                Arrays.sort(stackTicks);
                // stackTicks holds three ticks, so this indexing relies on BlackPuddles.ARMED
                // being at most 3.
                for (int stage = 1; stage <= BlackPuddles.ARMED; stage++) {
                    // Stages whose tick is before the current tickCount are dropped rather than
                    // fired late.
                    if (stackTicks[stage - 1] >= tickCount) schedule.add(new Coat(stackTicks[stage - 1], ground, stage));
                }
            }
        }
        // The release loop in tick depends on this ascending order.
        schedule.sort(Comparator.comparingInt(Coat::tick));
    }

    /** First solid block below open space in the column, or null when none is found or fluid lies on it. */
    private static BlockPos surface(ServerLevel level, int x, int z, int top, int floor) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, top, z);
        // openAbove records whether the cell above the next candidate has no collision shape.
        boolean openAbove = level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
        for (int y = top - 1; y >= floor; y--) {
            // The fluid is read before pos moves down, so it belongs to the cell above the
            // candidate. Fluid resting on the surface rejects the whole column.
            boolean submersed = !level.getFluidState(pos).isEmpty();
            pos.setY(y);
            boolean occupied = !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
            if (occupied && openAbove) return submersed ? null : pos.immutable();
            openAbove = !occupied;
        }
        return null;
    }
}
