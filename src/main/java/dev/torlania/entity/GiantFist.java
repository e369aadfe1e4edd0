package dev.torlania.entity;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorState;
import dev.torlania.network.SplashPayload;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.BlockPaint;
import dev.torlania.spell.CastPaint;
import dev.torlania.spell.GiantFistSpell;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A giant fist that falls onto its landing point, damages foes within its radius and splashes paint.
 * RED raises the damage, BLUE the shove away from the fist, GREEN the lift; with BLACK paint every struck
 * target also sets off a burst that hits the foes around it. See {@link GiantFistSpell}.
 */
public final class GiantFist extends PaintedFigure {
    /**
     * Adds to the lifetime set in summon: STAY + FALL + 14 gives 40 ticks with these values.
     */
    public static final int STAY = 14;
    /** Ticks spent falling; the fist lands at tick {@code FALL}. */
    public static final int FALL = 12;
    /** Starting height of the fist above its landing point. */
    public static final double HEIGHT = 14.0;

    /**
     * Synced so clients can read the radius. 2.5 is only the default until summon sets the real
     * value.
     */
    private static final EntityDataAccessor<Float> RADIUS =
            SynchedEntityData.defineId(GiantFist.class, EntityDataSerializers.FLOAT);

    private CastPaint paint;
    private float damage;

    public GiantFist(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(RADIUS, 2.5f);
    }

    /** Spawns the fist at {@code at} (no ground search) with the given impact radius. */
    public static GiantFist summon(ServerLevel level, LivingEntity caster, CastPaint paint, float damage, float radius, Vec3 at) {
        var fist = new GiantFist(ColorRegistries.FIST.get(), level);
        fist.owner = caster;
        fist.paint = paint;
        fist.damage = damage;
        fist.look(paint.look());
        fist.entityData.set(RADIUS, radius);
        // The fist must still exist at tick FALL, or impact never runs.
        fist.lifetime(STAY + FALL + 14);
        fist.moveTo(at.x, at.y, at.z, caster.getYRot(), 0.0f);
        level.addFreshEntity(fist);
        // Whoosh from above.
        level.playSound(null, at.x, at.y + HEIGHT - 7.0, at.z, SoundEvents.PHANTOM_SWOOP, SoundSource.PLAYERS, 2.0f, 0.5f);
        return fist;
    }

    public float radius() {
        return entityData.get(RADIUS);
    }

    /** Height above the landing point at a given age; rests just below it once landed. */
    public static double height(float age) {
        // Once landed, the height stays fixed instead of following the curve below zero.
        if (age >= FALL) return -0.35;
        // Example: age 6 gives t = 0.5 and a height of 14 * (1 - 0.25) = 10.5. Age 0 gives the
        // full 14.
        double t = Math.clamp(age / (float) FALL, 0.0f, 1.0f);
        return HEIGHT * (1 - t * t); // gravity: slow start, hard finish
    }

    @Override
    protected void serverTick(ServerLevel level) {
        // The exact match makes impact run once, on the landing tick.
        if (tickCount == FALL) impact(level);
    }

    private void impact(ServerLevel level) {
        Vec3 at = position();
        float radius = radius();
        GiantFistSpell spell = ColorRegistries.FIST_SPELL.get();
        // A flat square of half-side radius, spanning from one block below to two above the
        // landing point: 3.0 up, then shifted down 1.0.
        var area = new AABB(at, at).inflate(radius, 0, radius).expandTowards(0, 3.0, 0).move(0, -1.0, 0);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area, this::foe)) {
            double dx = target.getX() - at.x, dz = target.getZ() - at.z;
            double dist = Math.hypot(dx, dz);
            // Trims the square to a circle, widened by half the target's width so an overlapping
            // body counts. Example: radius 2.5 and width 0.6 reach 2.8.
            if (dist > radius + target.getBbWidth() / 2.0f) continue;
            // RED: impact power.
            paint.hit(target, owner, this, spell,
                    (float) (damage * (1 + ColorConfig.FIST_RED.get() * paint.share(BaseColor.RED))));
            // A target killed by the hit gets no shove, lift or burst.
            if (!target.isAlive()) continue;
            // BLUE: horizontal shove away from the fist.
            double knock = 0.4 + ColorConfig.FIST_BLUE.get() * paint.share(BaseColor.BLUE);
            // A target right at the centre has no direction to be shoved along, so it gets only
            // the lift.
            if (dist > 1.0e-3) target.knockback(knock, -dx / dist, -dz / dist);
            // GREEN: lift.
            double lift = 0.25 + ColorConfig.FIST_GREEN.get() * paint.share(BaseColor.GREEN);
            Vec3 v = target.getDeltaMovement();
            // Math.max keeps any faster upward motion the target already had.
            target.setDeltaMovement(v.x, Math.max(v.y, lift), v.z);
            // Marks the target so its changed velocity is sent to clients.
            target.hurtMarked = true;
            // BLACK: a burst hits the foes around each struck target.
            if (paint.black()) {
                Vec3 c = target.getBoundingBox().getCenter();
                // The burst uses base damage, without the RED boost.
                float burst = (float) (damage * ColorConfig.FIST_BLACK.get());
                // The struck target is excluded. A foe near several struck targets is hit once per
                // burst.
                for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class,
                        target.getBoundingBox().inflate(2.0), e -> e != target && foe(e)))
                    paint.hit(near, owner, this, spell, burst);
                PacketDistributor.sendToPlayersTrackingEntity(this,
                        new SplashPayload(level.dimension().location(), c.x, c.y, c.z, 2.0f, 0.5f,
                                ColorState.BLACK.rgb, 1, 24));
            }
        }
        // Paint the ground, splash and boom.
        BlockPaint.splash(level, at.add(0, 0.1, 0), new Vec3(0, 1, 0), Math.min(4.0f, radius + 0.5f), look());
        // The ground splash above is capped at 4 blocks: radius 2.5 gives 3.0, radius 5 gives 4.0.
        for (int i = 0; i < 2; i++)
            PacketDistributor.sendToPlayersTrackingEntity(this,
                    new SplashPayload(level.dimension().location(), at.x, at.y + 0.3, at.z, radius + 0.5f, 0.8f,
                            look().rgb, 1, 32));
        level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.4f, 0.6f);
        playSound(ColorRegistries.IMPACT_SOUND.get(), 2.5f, 0.4f);
    }

    @Override
    protected Vec3 centre() {
        // Point 1.5 blocks above the feet.
        return position().add(0, 1.5, 0);
    }
}
