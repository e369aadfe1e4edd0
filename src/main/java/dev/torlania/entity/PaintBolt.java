package dev.torlania.entity;

import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorState;
import dev.torlania.core.WhitePaint;
import dev.torlania.network.SplashPayload;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.BlockPaint;
import dev.torlania.server.ColorDataSerializer;
import dev.torlania.server.ColorStateManager;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A bolt of paint. Without a radius it strikes the living thing it hits and splashes a small patch of the
 * block it lands on; with a radius it bursts, painting every visible living thing around the impact and
 * splashing the surrounding blocks.
 */
public final class PaintBolt extends AbstractMagicProjectile {

    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.defineId(PaintBolt.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SECOND = SynchedEntityData.defineId(PaintBolt.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> BLACK = SynchedEntityData.defineId(PaintBolt.class, EntityDataSerializers.BOOLEAN);

    /** Whether the bolt paints white. */
    private static final EntityDataAccessor<Boolean> WHITE = SynchedEntityData.defineId(PaintBolt.class, EntityDataSerializers.BOOLEAN);

    /** How big the bolt is, as a multiple of its base size. */
    private static final EntityDataAccessor<Float> SCALE = SynchedEntityData.defineId(PaintBolt.class, EntityDataSerializers.FLOAT);

    /** A decorative bolt: it only paints, it never hits entities. */
    private static final EntityDataAccessor<Boolean> DECOR = SynchedEntityData.defineId(PaintBolt.class, EntityDataSerializers.BOOLEAN);

    /**
     * Hook for the bolt's trail particles; a no-op unless replaced.
     */
    public static Consumer<PaintBolt> trailReceiver = bolt -> {};

    /** Radius of the patch a radius-less bolt paints on a block, before scaling. */
    private static final float BLOCK_SPLASH_RADIUS = 0.6f;

    private double potency = 1.0d;

    /** The dose of the secondary colour. */
    private double secondPotency;
    private WhitePaint white;

    /** The blast radius of the impact; 0 for a bolt that only strikes what it hits. */
    private float radius;

    public PaintBolt(EntityType<? extends PaintBolt> type, Level level) {
        super(type, level);
    }

    /** The bolt's own colour. */
    public BaseColor color() {
        return BaseColor.values()[Math.clamp(entityData.get(COLOR), 0, 2)];
    }

    /** The secondary colour, or {@code null} when the bolt is single-colour. */
    public BaseColor second() {
        int ordinal = entityData.get(SECOND);
        return ordinal < 0 || ordinal > 2 || ordinal == entityData.get(COLOR) ? null : BaseColor.values()[ordinal];
    }

    /** The colour state the bolt paints with - black or white if set, otherwise its colours. */
    public ColorState state() {
        return entityData.get(BLACK) ? ColorState.BLACK
                : entityData.get(WHITE) ? ColorState.WHITE : ColorState.of(color(), second());
    }

    /** Sets the white paint the bolt carries; {@code null} clears it. */
    public void white(WhitePaint white) {
        this.white = white;
        this.entityData.set(WHITE, white != null);
    }

    /** Whether the bolt paints white rather than the ladder. */
    public boolean isWhite() {
        return white != null;
    }

    /** The blast radius of the impact. A bolt with no radius strikes the one thing it hits and stops there. */
    public float radius() {
        return this.radius;
    }

    /** The bolt's size, as a multiple of the projectile. */
    public float scale() {
        return this.entityData.get(SCALE);
    }

    /** Sets the bolt's size. Non-finite sizes fall back to 1; others are clamped to [0.25, 8]. */
    public void scale(float scale) {
        // Examples: 20 becomes 8, 0.1 becomes 0.25, NaN becomes 1.
        this.entityData.set(SCALE, Float.isFinite(scale) ? Math.clamp(scale, 0.25f, 8.0f) : 1.0f);
        // Recomputes the hitbox right away, since getDimensions multiplies by the scale.
        this.refreshDimensions();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return super.getDimensions(pose).scale(this.scale());
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // On clients the scale arrives only as synced data, so the hitbox must be refreshed here
        // too.
        if (SCALE.equals(key)) {
            this.refreshDimensions();
        }
    }

    /** Arms the bolt with its colour, the dose it lays, and its impact damage. */
    public void configure(LivingEntity caster, BaseColor color, double potency, float damage) {
        // A radius of 0 selects strike mode: only the entity actually hit is painted.
        configure(caster, color, potency, null, 0.0d, damage, 0.0f);
    }

    /** Arms the bolt with a blended mix: each colour with its own dose, plus damage and blast radius. */
    public void configure(LivingEntity caster, BaseColor color, double potency, BaseColor second, double secondPotency, float damage, float radius) {
        this.setOwner(caster);
        this.entityData.set(COLOR, color.ordinal());
        this.entityData.set(SECOND, second == null ? -1 : second.ordinal());
        this.entityData.set(BLACK, ColorStateManager.paintsBlack(caster));
        this.potency = potency;
        this.secondPotency = secondPotency;
        this.radius = radius;
        this.setDamage(damage);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(COLOR, 0);
        builder.define(SECOND, -1);
        builder.define(BLACK, false);
        builder.define(WHITE, false);
        builder.define(SCALE, 1.0f);
        builder.define(DECOR, false);
    }

    /** Marks this bolt as decorative: it paints, it does not harm. */
    public void decor() {
        this.entityData.set(DECOR, true);
    }

    /** Whether this bolt only paints. */
    public boolean isDecor() {
        return this.entityData.get(DECOR);
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // A decorative bolt ignores everything.
        return !this.isDecor() && super.canHitEntity(target);
    }

    @Override
    public float getSpeed() {
        return 1.25f;
    }

    @Override
    public Optional<Holder<SoundEvent>> getImpactSound() {
        return Optional.of(ColorRegistries.IMPACT_SOUND);
    }

    @Override
    public void trailParticles() {
        trailReceiver.accept(this);
    }

    @Override
    public void impactParticles(double x, double y, double z) {
        if (level().isClientSide) {
            return;
        }
        // The particle count grows with the bolt's size.
        float size = this.scale();
        // A burst starts from 20 particles and a strike from 9, both times size. Example: a burst
        // at scale 8 gives 160, sent as five payloads of 32. A strike at scale 0.25 gives
        // round(2.25) = 2.
        int rolls = Math.round((this.radius > 0.0f ? 20 : 9) * size);
        // Each payload carries at most 32 particles, so larger splashes are sent in batches.
        while (rolls > 0) {
            PacketDistributor.sendToPlayersTrackingEntity(this, this.radius > 0.0f
                    ? new SplashPayload(level().dimension().location(), x, y, z, this.radius, 0.5f, state().rgb, 1, Math.min(32, rolls))
                    : new SplashPayload(level().dimension().location(), x, y, z, 0.3f * size, 0.3f * size,
                            state().rgb, 0, Math.min(32, rolls)));
            rolls -= 32;
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        // Non-living entities take the base hit but are not painted.
        if (!isRemoved() && !level().isClientSide && hit.getEntity() instanceof LivingEntity target) {
            if (this.radius > 0.0f) {
                // The burst is centred on the target, with the normal pointing back along the
                // flight path.
                burst((ServerLevel) level(), target.getBoundingBox().getCenter(), getDeltaMovement().normalize().reverse(), target);
            } else {
                strike(target);
            }
        }
    }

    private void strike(LivingEntity target) {
        // Locale.ROOT keeps the spell id independent of the server's locale when lower-casing the
        // colour name.
        AbstractSpell spell = ColorRegistries.spell(color().name().toLowerCase(Locale.ROOT));
        if (white != null) {
            // Each strike applies one stack, where the arc applies STACKS.
            ColorStateManager.hitWhite(target, getOwner(), this, spell, color(), white, getDamage(), 1);
        } else {
            ColorStateManager.hit(target, getOwner(), this, spell, color(), potency, getDamage(), 1, second(), secondPotency);
        }
    }

    private void burst(ServerLevel level, Vec3 center, Vec3 normal, LivingEntity direct) {
        var owner = getOwner();
        // The directly hit target is struck first and left out of the sweep below, so it is
        // painted only once.
        if (direct != null) {
            strike(direct);
        }
        Vec3 eye = center.add(normal.scale(0.2));
        for (var living : level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(radius),
                e -> !this.isDecor() && e != owner && e != direct && e.isAlive() && e.getBoundingBox().distanceToSqr(center) <= radius * radius)) {
            if (Utils.hasLineOfSight(level, eye, living.getBoundingBox().getCenter(), true)) {
                strike(living);
            }
        }
        // The burst paints the surface around the impact point.
        BlockPaint.splash(level, center, normal, this.radius, state());
    }

    @Override
    protected void onHit(HitResult hit) {
        if (isRemoved()) {
            return;
        }
        // super() dispatches to onHitEntity/onHitBlock. Only a miss leaves the bolt to live out its lifetime.
        super.onHit(hit);
        // The bolt is discarded only after super has dispatched to onHitEntity or onHitBlock, so
        // those run on a live bolt.
        if (!level().isClientSide && hit.getType() != HitResult.Type.MISS) {
            this.discard();
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);
        // The pattern match also keeps clients out of the painting.
        if (level() instanceof ServerLevel level) {
            Vec3 normal = Vec3.atLowerCornerOf(hit.getDirection().getNormal());
            if (radius > 0.0f) {
                burst(level, hit.getLocation(), normal, null);
            } else {
                // The patch grows with the bolt's size. Example: scale 2 gives a radius of 1.2.
                BlockPaint.splash(level, hit.getLocation(), normal, BLOCK_SPLASH_RADIUS * this.scale(), state());
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Color", color().ordinal());
        tag.putDouble("Potency", potency);
        tag.putInt("Second", entityData.get(SECOND));
        tag.putDouble("SecondPotency", secondPotency);
        tag.putFloat("Radius", radius);
        // Saved so that a reloaded bolt still paints black after the caster is gone.
        tag.putBoolean("Black", entityData.get(BLACK));
        tag.putFloat("Scale", this.scale());
        // Written only when set; a missing key loads as false.
        if (this.isDecor()) {
            tag.putBoolean("Decor", true);
        }
        ColorDataSerializer.putWhite(tag, white);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(COLOR, Math.clamp(tag.getInt("Color"), 0, 2));
        double p = tag.getDouble("Potency");
        potency = Double.isFinite(p) && p > 0.0d ? p : 1.0d;
        double s = tag.getDouble("SecondPotency");
        secondPotency = Double.isFinite(s) && s > 0.0d ? s : 0.0d;
        entityData.set(SECOND, tag.contains("Second") && secondPotency > 0.0d ? Math.clamp(tag.getInt("Second"), -1, 2) : -1);
        float r = tag.getFloat("Radius");
        // A missing or invalid radius loads as 0, which is strike mode. Anything larger is capped
        // at 16.
        this.radius = Float.isFinite(r) && r > 0.0f ? Math.min(r, 16.0f) : 0.0f;
        entityData.set(BLACK, tag.getBoolean("Black"));
        // Without a saved scale the defined default of 1 stays.
        if (tag.contains("Scale")) {
            this.scale(tag.getFloat("Scale"));
        }
        entityData.set(DECOR, tag.getBoolean("Decor"));
        // Runs last and goes through white(...), keeping the WHITE flag in step with the loaded
        // paint.
        this.white(ColorDataSerializer.white(tag));
    }
}
