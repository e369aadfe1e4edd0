package dev.torlania.entity;

import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorState;
import dev.torlania.core.WhitePaint;
import dev.torlania.network.SplashPayload;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.BlockPaint;
import dev.torlania.server.ColorDataSerializer;
import dev.torlania.server.ColorStateManager;

import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A painted wave. Flies for a limited lifetime and, on striking a block or entity, paints every living
 * thing in its radius that it can see, then splashes the surrounding blocks. The painting itself is done
 * by {@link ColorStateManager}; the impact is shown through {@link SplashPayload}s.
 */
public final class PaintArc extends AbstractMagicProjectile {

    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.defineId(PaintArc.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SECOND = SynchedEntityData.defineId(PaintArc.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> BLACK = SynchedEntityData.defineId(PaintArc.class, EntityDataSerializers.BOOLEAN);

    /** Stacks applied to each target hit by the wave. */
    public static final int STACKS = 2;

    /**
     * Hook for the arc's trail particles; a no-op unless replaced.
     */
    public static Consumer<PaintArc> trailReceiver = arc -> {};

    /** How long before the arc fades out of existence, in ticks. */
    public static final int LIFETIME_TICKS = 40;

    /** How far the wave travels per tick. */
    private static final float SPEED = 1.0f;

    /** Whether the arc paints white. */
    private static final EntityDataAccessor<Boolean> WHITE = SynchedEntityData.defineId(PaintArc.class, EntityDataSerializers.BOOLEAN);
    private double potency = 1.0d;
    private double secondPotency;

    /** The white paint carried by the arc, or {@code null}. */
    private WhitePaint white;

    private float radius = 2.5f;

    public PaintArc(EntityType<? extends PaintArc> type, Level level) {
        super(type, level);
    }

    /** The wave's own colour. */
    public BaseColor color() {
        // Any synced value, including a bad one, is clamped to one of the first three colour
        // ordinals before indexing.
        return BaseColor.values()[Math.clamp(entityData.get(COLOR), 0, 2)];
    }

    /** The secondary colour, or {@code null} when the arc is single-colour. */
    public BaseColor second() {
        int ordinal = entityData.get(SECOND);
        // -1 means no secondary. A secondary equal to the main colour also reads as null, so a
        // colour mixed with itself counts as single-colour.
        return ordinal < 0 || ordinal > 2 || ordinal == entityData.get(COLOR) ? null : BaseColor.values()[ordinal];
    }

    /** The colour state the wave paints with. */
    public ColorState state() {
        // Black takes precedence over white, and white over the colour mix. This reads only synced
        // flags, so it gives the same answer on clients.
        return entityData.get(BLACK) ? ColorState.BLACK
                : entityData.get(WHITE) ? ColorState.WHITE : ColorState.of(color(), second());
    }

    /** Sets the white paint the arc carries; {@code null} clears it. */
    public void white(WhitePaint white) {
        this.white = white;
        // The WhitePaint stays in the field on this side; the synced flag is what lets state()
        // report white on clients.
        this.entityData.set(WHITE, white != null);
    }

    /** Whether the arc paints white rather than the ladder. */
    public boolean isWhite() {
        // Reads the unsynced field, not the WHITE flag, so it is true only where white(...) was
        // called with a value.
        return white != null;
    }

    /** Arms the wave with its colour, the dose it lays, its impact damage, and its blast radius. */
    public void configure(LivingEntity caster, BaseColor color, double potency, float damage, float radius) {
        // Single-colour: no secondary and a secondary dose of 0.
        configure(caster, color, potency, null, 0.0d, damage, radius);
    }

    /** Arms the wave with a blended mix: each colour with its own dose. */
    public void configure(LivingEntity caster, BaseColor color, double potency, BaseColor second, double secondPotency, float damage, float radius) {
        this.setOwner(caster);
        this.entityData.set(COLOR, color.ordinal());
        this.entityData.set(SECOND, second == null ? -1 : second.ordinal());
        // Whether the wave paints black is fixed from the caster at arming time, not at impact.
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
        // -1 is the "no secondary colour" marker that second() turns into null.
        builder.define(SECOND, -1);
        builder.define(BLACK, false);
        builder.define(WHITE, false);
    }

    @Override
    public float getSpeed() {
        return SPEED;
    }

    @Override
    public float getHitDetectionInflation() {
        return 1.1f;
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
        if (!this.level().isClientSide) {
            PacketDistributor.sendToPlayersTrackingEntity(this, new SplashPayload(
                    this.level().dimension().location(), x, y, z, this.radius, 0.5f, this.state().rgb, 1, 28));
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Removal happens on the first server tick where tickCount exceeds 40, that is at tick 41.
        if (!level().isClientSide && !this.isRemoved() && this.tickCount > LIFETIME_TICKS) {
            this.discard();
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        // Already-removed arcs return here, so a second hit in the same tick cannot burst twice.
        // Clients never run the hit logic.
        if (this.isRemoved() || this.level().isClientSide) {
            return;
        }
        super.onHit(hit);
        // A miss, or super having removed the arc, skips the burst.
        if (hit.getType() == HitResult.Type.MISS || this.isRemoved()) {
            return;
        }

        // A block hit uses the struck face's normal. An entity hit uses the reversed flight
        // direction, pointing back toward where the arc came from.
        Vec3 normal = hit instanceof BlockHitResult block
                ? Vec3.atLowerCornerOf(block.getDirection().getNormal())
                : this.getDeltaMovement().normalize().reverse();
        // The cast holds because client levels returned above.
        burst((ServerLevel) this.level(), hit.getLocation(), normal);
        this.discard();
    }

    private void burst(ServerLevel level, Vec3 center, Vec3 normal) {
        var owner = this.getOwner();
        var broad = ColorRegistries.BROAD.get();
        // Line-of-sight starts 0.2 out along the normal, so it begins in front of the struck face
        // rather than inside it.
        Vec3 eye = center.add(normal.scale(0.2));
        // The box of half-width radius is only a prefilter. The predicate measures from the centre
        // to the nearest point of each bounding box, so a large mob reaching into the sphere
        // counts. Example: radius 2.5 means squared distance 6.25 or less.
        for (var living : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(this.radius),
                e -> e != owner && e.isAlive()
                        && e.getBoundingBox().distanceToSqr(center) <= this.radius * this.radius)) {
            if (Utils.hasLineOfSight(level, eye, living.getBoundingBox().getCenter(), true)) {
                // White paint replaces the dose path entirely; potency and the secondary are
                // ignored.
                if (this.white != null) {
                    ColorStateManager.hitWhite(living, owner, this, broad, color(), this.white, this.getDamage(), STACKS);
                } else {
                    ColorStateManager.hit(living, owner, this, broad, color(), this.potency, this.getDamage(), STACKS,
                            second(), secondPotency);
                }
            }
        }
        // Blocks are splashed even when no living thing was in range.
        BlockPaint.splash(level, center, normal, this.radius, state());
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Color", this.color().ordinal());
        tag.putDouble("Potency", this.potency);
        tag.putFloat("Radius", this.radius);
        tag.putInt("Second", this.entityData.get(SECOND));
        tag.putDouble("SecondPotency", this.secondPotency);
        tag.putBoolean("Black", this.entityData.get(BLACK));
        ColorDataSerializer.putWhite(tag, this.white);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.entityData.set(COLOR, Math.clamp(tag.getInt("Color"), 0, 2));
        this.entityData.set(BLACK, tag.getBoolean("Black"));
        double p = tag.getDouble("Potency");
        // A missing, NaN or non-positive potency falls back to 1.
        this.potency = Double.isFinite(p) && p > 0.0d ? p : 1.0d;
        float r = tag.getFloat("Radius");
        // Radius is capped at 16. A missing or invalid radius gives the default 2.5.
        this.radius = Float.isFinite(r) && r > 0.0f ? Math.min(r, 16.0f) : 2.5f;
        double s = tag.getDouble("SecondPotency");
        this.secondPotency = Double.isFinite(s) && s > 0.0d ? s : 0.0d;
        // Depends on secondPotency having been read first: a secondary with no dose loads as -1.
        this.entityData.set(SECOND, tag.contains("Second") && this.secondPotency > 0.0d ? Math.clamp(tag.getInt("Second"), -1, 2) : -1);
        // Goes through white(...) so the synced WHITE flag matches the loaded paint.
        this.white(ColorDataSerializer.white(tag));
    }
}
