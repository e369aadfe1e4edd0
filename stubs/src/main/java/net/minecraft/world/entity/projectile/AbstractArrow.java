// Stand-in for Minecraft's AbstractArrow: a falling projectile that hurts what it hits and sticks in blocks.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

public abstract class AbstractArrow extends Projectile {
    protected boolean inGround;
    protected int inGroundTime;
    private int life;
    private double baseDamage = 2.0;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    /** Flies, hits what is in the way (posting ProjectileImpactEvent first), falls, and despawns a minute after landing. */
    @Override
    public void tick() {
        super.tick();
        // Unlike Minecraft, an arrow in the ground is never checked for its block going away, so
        // it stays put until it despawns or is removed.
        if (inGround) {
            inGroundTime++;
            if (!level().isClientSide && ++life >= 1200) discard();
            return;
        }
        Vec3 motion = getDeltaMovement();
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS && !level().isClientSide) {
            ProjectileImpactEvent event = NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit));
            if (!event.isCanceled()) hitTargetOrDeflectSelf(hit);
            hasImpulse = true;
        }
        if (isRemoved() || inGround) return;
        motion = getDeltaMovement();
        move(MoverType.SELF, motion);
        updateRotation();
        float drag = isInWater() ? 0.6F : 0.99F;
        setDeltaMovement(motion.scale(drag));
        applyGravity();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        double speed = getDeltaMovement().length();
        // Minecraft adds a random bonus here for critical arrows and also handles piercing, fire
        // and knockback; this stub does none of these.
        int damage = Mth.ceil(Mth.clamp(speed * baseDamage, 0.0, Integer.MAX_VALUE));
        Entity owner = getOwner();
        DamageSource source = damageSources().arrow(this, owner != null ? owner : this);
        if (owner instanceof LivingEntity living) living.setLastHurtMob(target);
        if (target.hurt(source, damage)) {
            if (target instanceof LivingEntity living) doPostHurtEffects(living);
            discard();
        } else {
            deflect(ProjectileDeflection.REVERSE, target, getOwner(), false);
            setDeltaMovement(getDeltaMovement().scale(0.2));
        }
    }

    protected void doPostHurtEffects(LivingEntity target) {
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        Vec3 to = hit.getLocation().subtract(getX(), getY(), getZ());
        setDeltaMovement(to);
        Vec3 back = to.normalize().scale(0.05);
        setPosRaw(getX() + to.x - back.x, getY() + to.y - back.y, getZ() + to.z - back.z);
        reapplyPosition();
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putShort("life", (short) life);
        tag.putBoolean("inGround", inGround);
        tag.putDouble("damage", baseDamage);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        life = tag.getShort("life");
        inGround = tag.getBoolean("inGround");
        if (tag.contains("damage")) baseDamage = tag.getDouble("damage");
    }
}
