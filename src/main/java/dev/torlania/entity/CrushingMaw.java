package dev.torlania.entity;

import dev.torlania.core.ColorState;
import dev.torlania.network.SplashPayload;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.BlockPaint;
import dev.torlania.spell.CrushingMawSpell;
import dev.torlania.spell.MasterpiecePortraitSpell;

import io.redspace.ironsspellbooks.damage.DamageSources;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Crushing Maw's jaws.
 *
 * <p>While open, the maw drags whoever is in its reach toward the centre. Then it closes and bites,
 * and, if the spell has one, bites a second time a second later.
 *
 * <p>Damage is landed by {@link CrushingMawSpell#bite}; the jaws only open, draw, and hand it the
 * moment. Server-authoritative.
 */
public final class CrushingMaw extends Entity {

    /** Ticks the jaws stand open before closing. */
    public static final int CLOSE = 12;
    /** Ticks between the close and the second bite. */
    public static final int SECOND = 20;
    /** Ticks the jaws linger after their last bite. */
    public static final int SINK = 8;

    /**
     * Synced so the client's copy knows the reach, the look and whether a second bite follows.
     * open sets them before the maw is added to the level.
     */
    private static final EntityDataAccessor<Float> RADIUS =
            SynchedEntityData.defineId(CrushingMaw.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> LOOK =
            SynchedEntityData.defineId(CrushingMaw.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> TWICE =
            SynchedEntityData.defineId(CrushingMaw.class, EntityDataSerializers.BOOLEAN);

    /** The per-level lines — what the close, and a second bite, hand the spell. */
    @Nullable private CrushingMawSpell.Bite bite;
    /**
     * Non-null once past the first check in tick, which discards the maw when the owner is null or
     * dead. drag, shots and closed rely on that.
     */
    @Nullable private LivingEntity owner;
    /** Who was in reach when it opened. */
    private final List<LivingEntity> caught = new ArrayList<>();
    /** Who the close actually took. The second bite bites these alone. */
    private final List<LivingEntity> bitten = new ArrayList<>();

    public CrushingMaw(EntityType<?> type, Level level) {
        super((EntityType<? extends CrushingMaw>) type, level);
        this.noPhysics = true;
    }

    /** Open the jaws at the given point and catch whoever is already in reach. */
    public static CrushingMaw open(ServerLevel level, LivingEntity owner, Vec3 at, CrushingMawSpell.Bite bite) {
        CrushingMaw maw = new CrushingMaw(ColorRegistries.MAW.get(), level);
        maw.owner = owner;
        maw.bite = bite;
        // Set before addFreshEntity so the first state clients receive already carries these
        // values.
        maw.entityData.set(RADIUS, bite.radius());
        maw.entityData.set(LOOK, bite.look().ordinal());
        maw.entityData.set(TWICE, bite.secondBite() > 0);
        maw.moveTo(at.x, at.y, at.z, owner.getYRot(), 0);

        level.addFreshEntity(maw);
        // The ground splash is 60% of the reach, capped at 3. A reach of 3.5 gives 2.1, and a
        // reach of 6 gives 3.
        BlockPaint.splash(level, at.add(0, 0.1, 0), new Vec3(0, 1, 0),
                Math.min(3F, bite.radius() * 0.6F), bite.look());
        maw.playSound(ColorRegistries.IMPACT_SOUND.get(), 2.5F, 0.4F);

        // Hold whoever the jaws were already over.
        maw.catchAll();
        return maw;
    }

    public float radius() { return this.entityData.get(RADIUS); }
    public ColorState look() {
        int i = this.entityData.get(LOOK);
        // An out-of-range synced ordinal is clamped to the nearest valid look instead of throwing.
        return ColorState.values()[net.minecraft.util.Mth.clamp(i, 0, ColorState.values().length - 1)];
    }
    public boolean twice() { return this.entityData.get(TWICE); }

    /** Open, the wait for the second bite (if it has one), and the linger. */
    public int lifetime() { return CLOSE + (twice() ? SECOND : 0) + SINK; }

    /** Who was caught when the jaws opened. */
    public List<LivingEntity> caught() { return List.copyOf(caught); }
    @Nullable public CrushingMawSpell.Bite bite() { return bite; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(RADIUS, 3.5F);
        b.define(LOOK, ColorState.RED.ordinal());
        b.define(TWICE, false);
    }

    @Override public boolean isPickable() { return false; }
    @Override public boolean isPushable() { return false; }

    /**
     * Never written to disk, so the save hooks are empty and the owner, bite and lists need no
     * persistence.
     */
    @Override public boolean shouldBeSaved() { return false; }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}

    /** Horizontal reach, within three blocks up or down, skipping the owner and its allies. */
    private List<LivingEntity> inReach(double reach) {
        // The box is a square column. The hypot test trims its corners, so the reach is a cylinder
        // 3 blocks tall each way.
        Vec3 c = position();
        return level().getEntitiesOfClass(LivingEntity.class,
                new AABB(c, c).inflate(reach, 3.0, reach),
                e -> e != owner && e.isAlive() && !e.isSpectator()
                        && (owner == null || !DamageSources.isFriendlyFireBetween(owner, e))
                        && !(e instanceof PortraitEntity p && p.sidesWith(owner))
                        && Math.hypot(e.getX() - c.x, e.getZ() - c.z) <= reach);
    }

    /**
     * The caught list is fixed once, at opening. Anyone arriving later is taken at the close only
     * if within 1.5 blocks of the centre.
     */
    private void catchAll() {
        this.caught.clear();
        this.caught.addAll(inReach(radius()));
    }

    /** Set on the client to draw this entity's particles. */
    public static Consumer<CrushingMaw> particleReceiver = m -> {};

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            particleReceiver.accept(this);
        }
        if (!(level() instanceof ServerLevel level)) return;
        // Also ends a maw made without open, whose bite is null. The last tick that runs is
        // tickCount == lifetime: 40 with a second bite, 20 without.
        if (bite == null || owner == null || !owner.isAlive() || tickCount > lifetime()) {
            discard();
            return;
        }

        // Open: whoever is caught is pulled toward the centre.
        if (tickCount < CLOSE) {
            // Runs for ticks 0 to 11. The jaws close on tick 12.
            drag(level);
            return;
        }

        // Close: the first bite.
        if (tickCount == CLOSE) {
            closed(level);
            return;
        }

        // Second bite, if the spell has one.
        if (tickCount == CLOSE + SECOND && twice()) {
            // Bite only who the close took, and only if they are still near.
            List<LivingEntity> again = bitten.stream()
                    .filter(e -> e.isAlive() && e.level() == level
                            && e.distanceToSqr(position()) <= Math.pow(radius() + 1.5, 2))
                    .toList();
            // The filter above uses full 3D distance, unlike the close's horizontal test. bite is
            // called even when nobody is left. The final true marks the second bite, and the close
            // passes false.
            CrushingMawSpell.bite(level, owner, this, bite, again, true);
            splash(level);
        }
    }

    /** Draw whoever is caught toward the centre, and pull in projectiles if the bite swallows them. */
    private void drag(ServerLevel level) {
        Vec3 c = position();
        // The centre is reached at the close.
        int left = Math.max(1, CLOSE - tickCount);
        for (LivingEntity e : caught) {
            // Types in the portrait spell's IMMUNE tag are left where they are by this loop.
            if (!e.isAlive() || e.getType().is(MasterpiecePortraitSpell.IMMUNE)) continue;
            Vec3 to = c.subtract(e.position());
            double d = Math.hypot(to.x, to.z);
            // Anyone this close stays put, which also keeps the division by d away from zero.
            if (d < 0.3) continue;
            // Cover the remaining distance by the time the jaws close.
            double pull = Math.min(1.2, d / left * bite.pull());
            // With pull 1, 6 blocks out and 12 ticks left, the speed is 0.5 per tick. It rises as
            // the ticks run out and is capped at 1.2.
            Vec3 v = e.getDeltaMovement();
            // Upward motion is kept, and falling is held to 0.1 per tick while being drawn.
            e.setDeltaMovement(to.x / d * pull, Math.max(v.y, -0.1), to.z / d * pull);
            // hurtMarked makes the server send the new velocity to the client, which players need
            // in order to feel the pull.
            e.hurtMarked = true;
        }
        if (bite.swallows()) {
            for (Projectile shot : shots(level)) {
                // Aimed 0.8 above the centre, the same height the splash packet uses.
                Vec3 to = c.add(0, 0.8, 0).subtract(shot.position());
                // Pulled toward the gape and slowed as it arrives.
                shot.setDeltaMovement(shot.getDeltaMovement().scale(0.5).add(to.scale(0.25)));
                shot.hurtMarked = true;
            }
        }
    }

    /** Projectiles near the maw that were not fired by the owner or its allies. */
    private List<Projectile> shots(ServerLevel level) {
        double r = radius() + 1.0F;
        // owner is non-null here, since shots is only reached from tick after its owner check.
        // Projectiles with no owner are always included.
        return level.getEntitiesOfClass(Projectile.class,
                getBoundingBox().inflate(r, 3, r),
                p -> p.getOwner() == null || p.getOwner() != owner
                        && !DamageSources.isFriendlyFireBetween(owner, p.getOwner()));
    }

    /** The close. This is the bite. */
    private void closed(ServerLevel level) {
        Vec3 c = position();
        List<LivingEntity> held = new ArrayList<>();
        for (LivingEntity e : caught) {
            // Horizontal distance only, with 1.5 blocks of slack beyond the reach for anyone who
            // slipped outward.
            if (!e.isAlive() || e.level() != level
                    || Math.hypot(e.getX() - c.x, e.getZ() - c.z) > radius() + 1.5) continue;
            held.add(e);
        }
        // Whoever stands right at the centre is taken too, caught or not.
        for (LivingEntity e : inReach(1.5)) {
            // The contains check keeps someone who is both caught and at the centre from being
            // bitten twice.
            if (!held.contains(e)) held.add(e);
        }
        // Replaced rather than added to, so the second bite uses exactly this list.
        this.bitten.clear();
        this.bitten.addAll(held);
        CrushingMawSpell.bite(level, owner, this, bite, held, false);
        // Swallow the projectiles drawn in.
        if (bite.swallows()) {
            // Uses the same search as the drag, so projectiles that arrive on the close tick
            // itself are taken too.
            for (var shot : shots(level)) shot.discard();
        }
        splash(level);

        BlockPaint.splash(level, c.add(0, 0.1, 0), new Vec3(0, 1, 0), 1.5F, look());
        playSound(ColorRegistries.IMPACT_SOUND.get(), 2.5F, 0.5F);
    }

    private void splash(ServerLevel level) {
        // Only players tracking the maw receive the splash.
        PacketDistributor.sendToPlayersTrackingEntity(this,
                new SplashPayload(level.dimension().location(), getX(), getY() + 0.8, getZ(),
                        1.5F, 0.6F, look().rgb, 1, 32));
    }
}
