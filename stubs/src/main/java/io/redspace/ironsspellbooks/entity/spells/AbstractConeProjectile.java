// Stand-in for the spell mod's AbstractConeProjectile: a cone in front of its caster that follows it and hits what its parts touch when told to.
package io.redspace.ironsspellbooks.entity.spells;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractConeProjectile extends Projectile {
    /** A cone still alive after this many ticks is removed. */
    protected static final int FAILSAFE_EXPIRE_TIME = 20 * 20;

    protected final ConePart[] subEntities;
    protected float damage;
    /** While true, the next server tick hits everything the parts touch (then it turns off). */
    protected boolean dealDamageActive = true;
    protected int age;

    public AbstractConeProjectile(EntityType<? extends AbstractConeProjectile> type, Level level) {
        super(type, level);
        this.subEntities = new ConePart[]{
                new ConePart(this, "part1", 1.0F, 1.0F),
                new ConePart(this, "part2", 1.75F, 1.5F),
                new ConePart(this, "part3", 2.5F, 2.0F),
                new ConePart(this, "part4", 3.25F, 2.5F),
                new ConePart(this, "part5", 4.0F, 3.0F)};
    }

    public AbstractConeProjectile(EntityType<? extends AbstractConeProjectile> type, Level level, LivingEntity owner) {
        this(type, level);
        setOwner(owner);
    }

    public abstract void spawnParticles();

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public void setDealDamageActive() {
        this.dealDamageActive = true;
    }

    @Override
    public void tick() {
        super.tick();
        Entity owner = getOwner();
        if (!level().isClientSide && (owner == null || !owner.isAlive() || age > FAILSAFE_EXPIRE_TIME)) {
            discard();
            return;
        }
        if (owner != null) {
            follow(owner);
        }
        if (!level().isClientSide) {
            if (dealDamageActive) {
                for (Entity entity : getSubEntityCollisions()) {
                    onHitEntity(new EntityHitResult(entity));
                }
                dealDamageActive = false;
            }
        } else {
            spawnParticles();
        }
        age++;
    }

    /** Sits at the owner (70% of its eye height) facing its look; the parts line up along it, each 2 blocks further. */
    protected void follow(Entity owner) {
        setPos(owner.position().add(0, owner.getEyeHeight() * 0.7, 0));
        setYRot(owner.getYRot());
        setXRot(owner.getXRot());
        Vec3 look = owner.getLookAngle();
        for (int i = 0; i < subEntities.length; i++) {
            ConePart part = subEntities[i];
            Vec3 at = position().add(look.scale(2.0 * (i + 1)));
            part.setPos(at.x, at.y - part.getBbHeight() * 0.5, at.z);
        }
    }

    /** Everything hittable (not the owner) that touches a part's box. */
    protected Set<Entity> getSubEntityCollisions() {
        Set<Entity> hits = new HashSet<>();
        Entity owner = getOwner();
        for (ConePart part : subEntities) {
            hits.addAll(level().getEntities(part, part.getBoundingBox(),
                    e -> e != owner && e != this && !(e instanceof ConePart) && canHitEntity(e)));
        }
        return hits;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("Damage", damage);
        tag.putInt("Age", age);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        damage = tag.getFloat("Damage");
        age = tag.getInt("Age");
    }
}
