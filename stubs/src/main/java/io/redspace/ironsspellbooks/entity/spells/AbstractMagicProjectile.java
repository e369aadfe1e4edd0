// Stand-in for the spell mod's AbstractMagicProjectile: a spell projectile that flies straight, hits entities and blocks on its path (no knockback), and expires.
package io.redspace.ironsspellbooks.entity.spells;

import io.redspace.ironsspellbooks.api.entity.NoKnockbackProjectile;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.entity.mobs.AntiMagicSusceptible;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

public abstract class AbstractMagicProjectile extends Projectile implements AntiMagicSusceptible, NoKnockbackProjectile {
    /** A projectile that flew this many ticks without hitting anything is removed. */
    protected static final int EXPIRE_TIME = 15 * 20;

    /** The motion it had at the start of this tick (its last flying motion after a hit stops it). */
    public Vec3 deltaMovementOld = Vec3.ZERO;
    protected float damage;
    protected float explosionRadius;

    public AbstractMagicProjectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public abstract void trailParticles();

    public abstract void impactParticles(double x, double y, double z);

    public abstract float getSpeed();

    public abstract Optional<Holder<SoundEvent>> getImpactSound();

    /** Extra size of target boxes when testing hits along the path. */
    public float getHitDetectionInflation() {
        return 0.0F;
    }

    /** Flies along the direction at this projectile's speed. */
    public void shoot(Vec3 direction) {
        setDeltaMovement(direction.normalize().scale(getSpeed()));
    }

    public float getDamage() {
        return damage;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    @Override
    public void tick() {
        super.tick();
        deltaMovementOld = getDeltaMovement();
        if (tickCount > EXPIRE_TIME) {
            discard();
            return;
        }
        if (level().isClientSide) {
            trailParticles();
        }
        handleHitDetection();
        if (!isRemoved()) {
            travel();
        }
    }

    /** The entities met on the way this tick (nearest first), then the block in the way, each as a hit. */
    protected void handleHitDetection() {
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        HitResult blockHit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (blockHit.getType() != HitResult.Type.MISS) {
            to = blockHit.getLocation();
        }
        for (HitResult hit : raycastForEntitiesAlongPath(from, to)) {
            impact(hit);
            if (isRemoved()) {
                return;
            }
        }
        if (blockHit.getType() != HitResult.Type.MISS) {
            impact(blockHit);
        }
    }

    /** A hit goes through ProjectileImpactEvent; a cancelled one does nothing. */
    private void impact(HitResult hit) {
        if (!NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit)).isCanceled()) {
            onHit(hit);
        }
    }

    /** Hittable entities whose (inflated) box the segment meets, nearest first. */
    protected List<HitResult> raycastForEntitiesAlongPath(Vec3 from, Vec3 to) {
        float inflation = getHitDetectionInflation();
        List<EntityHitResult> hits = new ArrayList<>();
        AABB sweep = getBoundingBox().expandTowards(to.subtract(from)).inflate(1.0 + inflation);
        for (Entity entity : level().getEntities(this, sweep, this::canHitEntity)) {
            AABB box = entity.getBoundingBox().inflate(inflation + getBbWidth() * 0.5);
            Optional<Vec3> at = box.contains(from) ? Optional.of(from) : box.clip(from, to);
            at.ifPresent(point -> hits.add(new EntityHitResult(entity, point)));
        }
        hits.sort(Comparator.comparingDouble(hit -> hit.getLocation().distanceToSqr(from)));
        return new ArrayList<>(hits);
    }

    /** Never its own caster. */
    @Override
    protected boolean canHitEntity(Entity target) {
        return target != getOwner() && super.canHitEntity(target);
    }

    /** Moves by its motion; gravity pulls unless it has none. */
    public void travel() {
        setPos(position().add(getDeltaMovement()));
        if (!isNoGravity()) {
            setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        }
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        if (hit.getType() != HitResult.Type.MISS) {
            Vec3 at = hit.getLocation();
            impactParticles(at.x, at.y, at.z);
            getImpactSound().ifPresent(sound -> playSound(sound.value(), 2.0F, 0.9F + random.nextFloat() * 0.2F));
        }
    }

    @Override
    public void onAntiMagic(MagicData playerMagicData) {
        discard();
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("Damage", damage);
        if (explosionRadius != 0) {
            tag.putFloat("ExplosionRadius", explosionRadius);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        damage = tag.getFloat("Damage");
        explosionRadius = tag.getFloat("ExplosionRadius");
    }
}
