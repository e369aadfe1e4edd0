package dev.torlania.entity;

import dev.torlania.core.ColorState;
import dev.torlania.network.SplashPayload;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.BlockPaint;

import io.redspace.ironsspellbooks.damage.DamageSources;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Shared base for painted summons: no physics, a synced colour and lifetime,
 * and an owner whose loss ends the figure.
 */
public abstract class PaintedFigure extends Entity implements GeoEntity {

    /**
     * The colour is synced as an ordinal, so changing the order of ColorState constants changes
     * what clients decode.
     */
    private static final EntityDataAccessor<Integer> LOOK = SynchedEntityData.defineId(PaintedFigure.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LIFE = SynchedEntityData.defineId(PaintedFigure.class, EntityDataSerializers.INT);
    /** Ticks before the end of the lifetime at which the figure starts to dissolve. */
    public static final int DISSOLVE = 14;
    /**
     * Owner is not saved. A figure without one is discarded on its first server tick.
     */
    @Nullable
    protected LivingEntity owner;
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    protected static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Asks for the current animation on every frame, so a subclass can switch it at any time
        // by overriding animation().
        controllers.add(new AnimationController<PaintedFigure>(this, "main", 0,
                state -> state.setAndContinue(animation())));
    }

    /** Animation played while alive; subclasses may override. */
    protected RawAnimation animation() {
        return IDLE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    protected PaintedFigure(EntityType<?> type, Level level) {
        super(type, level);
        // Figures ignore collision, so they can perch or hover inside blocks and entities.
        noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(LOOK, ColorState.RED.ordinal());
        // 100 ticks is only the default until lifetime(int) is called.
        b.define(LIFE, 100);
    }

    public ColorState look() {
        // Clamping keeps an out-of-range ordinal from throwing. It falls back to the first or last
        // state instead.
        return ColorState.values()[Math.clamp(entityData.get(LOOK), 0, ColorState.values().length - 1)];
    }

    public void look(ColorState state) {
        entityData.set(LOOK, state.ordinal());
    }

    public int lifetime() {
        return entityData.get(LIFE);
    }

    protected void lifetime(int ticks) {
        // At least 1 tick. A lifetime under DISSOLVE puts the dissolve tick below zero, so no
        // dissolve burst plays.
        entityData.set(LIFE, Math.max(1, ticks));
    }

    @Nullable
    public LivingEntity owner() {
        return owner;
    }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) {
            return;
        }
        // For example, lifetime 100: dissolve at tick 86, ending() from 86, discarded at tick 101
        // without a second burst.
        if (owner == null || !owner.isAlive() || owner.level() != level || tickCount > lifetime()) {
            // Owner gone or lifetime over: burst early if still within the lifetime, then vanish.
            if (tickCount <= lifetime()) {
                burst(level, look(), centre(), 1.5F);
            }
            discard();
            return;
        }
        // Equality makes the dissolve burst fire on a single tick only.
        if (tickCount == lifetime() - DISSOLVE) {
            dissolve(level);
        }
        // Only reached with a live owner in this level, so serverTick may use owner without a null
        // check.
        serverTick(level);
    }

    /** True once the figure has entered its dissolve phase. */
    public boolean ending() {
        return tickCount >= lifetime() - DISSOLVE;
    }

    protected Vec3 centre() {
        return position().add(0, getBbHeight() / 2, 0);
    }

    /** Bursts a splash of the figure's colour as it starts to fade. */
    protected void dissolve(ServerLevel level) {
        burst(level, look(), centre(), 2.0F);
    }

    protected void burst(ServerLevel level, ColorState state, Vec3 at, float size) {
        for (int i = 0; i < 2; i++) {
            // The second splash sits size * 0.4 higher. For size 2 the offsets are 0 and 0.8.
            PacketDistributor.sendToPlayersTrackingEntity(this, new SplashPayload(level.dimension().location(),
                    at.x, at.y + i * size * 0.4, at.z, size, size * 0.6F, state.rgb, 1, 32));
        }
        // Paint lands just above the figure's feet, whatever height the burst is at. The radius is
        // capped at 3.5.
        BlockPaint.splash(level, new Vec3(at.x, getY() + 0.1, at.z), new Vec3(0, 1, 0), Math.min(3.5F, size), state);
        level.playSound(null, at.x, at.y, at.z, ColorRegistries.IMPACT_SOUND.get(), SoundSource.PLAYERS, 1.2F, 0.7F);
    }

    protected abstract void serverTick(ServerLevel level);

    /** Would a colour hit this? The caster is never a target. */
    protected boolean foe(Entity e) {
        // Summed up: living, not the owner, not a spectator, not the owner's ally, not a portrait
        // on the owner's side, and not a figure.
        return e instanceof LivingEntity living && e != owner && living.isAlive()
                && !e.isSpectator() && (owner == null || !DamageSources.isFriendlyFireBetween(owner, e))
                // Portraits on the owner's side are spared.
                && !(e instanceof PortraitEntity portrait && portrait.sidesWith(owner))
                // Other painted figures are never targets.
                && !(e instanceof PaintedFigure);
    }

    /**
     * A foe that is a monster, a mob targeting the owner, or an entity that
     * last hurt the owner or was last hurt by them.
     */
    protected boolean hostile(LivingEntity e) {
        // && binds tighter than ||, so the mob-target test applies only to Mobs. The whole
        // disjunction still needs foe(e).
        return foe(e) && (e instanceof Enemy || e instanceof Mob mob && mob.getTarget() == owner
                || owner != null && (owner.getLastHurtByMob() == e || owner.getLastHurtMob() == e));
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean shouldBeSaved() {
        // Figures are never written to disk, which is why the save hooks below are empty.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
