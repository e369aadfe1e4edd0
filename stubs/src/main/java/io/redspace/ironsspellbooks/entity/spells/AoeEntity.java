// Stand-in for the spell mod's AoeEntity: an area on the ground that applies its effect to the creatures in it every few ticks until it expires.
package io.redspace.ironsspellbooks.entity.spells;

import java.util.Optional;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class AoeEntity extends Projectile {
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.defineId(AoeEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_CIRCULAR = SynchedEntityData.defineId(AoeEntity.class, EntityDataSerializers.BOOLEAN);

    protected float damage;
    protected int duration = 600;
    /** The effect is applied once every this many ticks. */
    protected int reapplicationDelay = 10;

    public AoeEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public abstract void applyEffect(LivingEntity target);

    public abstract float getParticleCount();

    public abstract Optional<ParticleOptions> getParticle();

    /** Client-side look; particles are not drawn here. */
    public void ambientParticles() {
    }

    /** How much the area's box grows in each axis when looking for targets. */
    protected Vec3 getInflation() {
        return Vec3.ZERO;
    }

    /** By default only creatures on the ground, or less than half a block above the area, are hit. */
    protected boolean canHitTargetForGroundContext(LivingEntity target) {
        return target.onGround() || target.getY() - getY() < 0.5;
    }

    @Override
    public void tick() {
        super.tick();
        if (tickCount > duration) {
            discard();
            return;
        }
        if (level().isClientSide) {
            // In this stub ambientParticles does nothing, unlike the spell mod's AoeEntity, where
            // it spawns the getParticle() particles across the area on the client and scales their
            // number by getParticleCount() and the radius.
            ambientParticles();
        } else if ((tickCount - 1) % Math.max(1, reapplicationDelay) == 0) {
            checkHits();
        }
    }

    /** Applies the effect to every hittable creature (never the owner) inside the area. */
    protected void checkHits() {
        Vec3 inflation = getInflation();
        AABB box = getBoundingBox().inflate(inflation.x, inflation.y, inflation.z);
        float radius = getRadius();
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, box)) {
            if (target == getOwner() || !target.isAlive() || !canHitEntity(target)) {
                continue;
            }
            if (isCircular()) {
                double dx = target.getX() - getX();
                double dz = target.getZ() - getZ();
                if (dx * dx + dz * dz > radius * radius) {
                    continue;
                }
            }
            if (canHitTargetForGroundContext(target)) {
                applyEffect(target);
            }
        }
    }

    public void setRadius(float radius) {
        if (!level().isClientSide) {
            entityData.set(DATA_RADIUS, Math.clamp(radius, 0.0F, 32.0F));
        }
        refreshDimensions();
    }

    public float getRadius() {
        return entityData.get(DATA_RADIUS);
    }

    public void setCircular() {
        entityData.set(DATA_CIRCULAR, true);
    }

    public boolean isCircular() {
        return entityData.get(DATA_CIRCULAR);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public float getDamage() {
        return damage;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return EntityDimensions.scalable(getRadius() * 2.0F, 0.8F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_RADIUS, 2.0F);
        builder.define(DATA_CIRCULAR, false);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Age", tickCount);
        tag.putInt("Duration", duration);
        tag.putFloat("Damage", damage);
        tag.putFloat("Radius", getRadius());
        tag.putBoolean("Circular", isCircular());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        tickCount = tag.getInt("Age");
        duration = tag.getInt("Duration");
        damage = tag.getFloat("Damage");
        setRadius(tag.getFloat("Radius"));
        if (tag.getBoolean("Circular")) {
            setCircular();
        }
    }
}
