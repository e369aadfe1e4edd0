package dev.torlania.entity;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorState;
import dev.torlania.network.SplashPayload;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.BlockPaint;
import dev.torlania.server.PainterCurios;
import dev.torlania.spell.SpiralingDespairSpell;

import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Spiraling Despair bolt. On touching a living target it strikes it through
 * {@link SpiralingDespairSpell#strike}, then leaps on to the nearest fresh, unpainted target in sight
 * until its hops run out or nobody is left in reach.
 *
 * <p>Server-authoritative; the client's copy only draws the trail.
 */
public final class DespairBolt extends AbstractMagicProjectile {

    /**
     * Synced so the client's copy can colour its trail. It is rebuilt from the paint on load.
     */
    private static final EntityDataAccessor<Integer> LOOK =
            SynchedEntityData.defineId(DespairBolt.class, EntityDataSerializers.INT);

    /** Set on the client to draw the bolt's trail. */
    public static Consumer<DespairBolt> trailReceiver = b -> {};

    /** Radius of the paint splash left on a block the bolt hits. */
    private static final float BLOCK_SPLASH_RADIUS = 0.9F;

    /** Ticks the bolt may spend reaching its next target before it falls. */
    private static final int LEAP_TICKS = 60;

    /**
     * These defaults hold until configure or a load sets them.
     */
    private SpiralingDespairSpell.Paint paint = SpiralingDespairSpell.Paint.RED;
    private BaseColor color = BaseColor.RED;

    /** Everyone the bolt has already struck — so a leap never doubles back onto them. */
    private final Set<UUID> struck = new HashSet<>();

    /** The target the bolt is leaping to, if any. */
    @Nullable private LivingEntity chasing;
    /** Where the last struck target stood. The next search starts from here. */
    @Nullable private Vec3 leapOrigin;
    /** Where the bolt hit — the point line of sight is measured from. */
    @Nullable private Vec3 leapSight;
    /**
     * tickCount when the current leap began. LEAP_TICKS is counted from here.
     */
    private int leapStarted;

    /** Set on the tick the bolt leaps to a new target, so that tick's movement and hits are skipped. */
    private boolean leapt;

    public DespairBolt(EntityType<? extends DespairBolt> type, Level level) { super(type, level); }

    public void configure(LivingEntity caster, SpiralingDespairSpell.Paint paint, BaseColor color) {
        setOwner(caster);
        this.paint = paint;
        this.color = color;
        this.entityData.set(LOOK, paint.look().ordinal());
        // Damage comes from the spell's strike, not from the bolt itself.
        setDamage(0.0F);
    }

    public SpiralingDespairSpell.Paint paint() { return paint; }
    public BaseColor color() { return color; }
    public ColorState look() {
        int i = this.entityData.get(LOOK);
        return ColorState.values()[net.minecraft.util.Mth.clamp(i, 0, ColorState.values().length - 1)];
    }

    /** How many targets this bolt has struck. */
    public int struck() { return struck.size(); }
    /** Who it is on the way to, if anyone. */
    @Nullable public LivingEntity chasing() { return chasing; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(LOOK, ColorState.RED.ordinal());
    }

    /**
     * Each target is struck once. After the first strike, painted targets are refused, and while
     * leaping the bolt only hits the target it is chasing.
     */
    @Override
    protected boolean canHitEntity(Entity target) {
        if (!(target instanceof LivingEntity living)) return false;
        if (target == getOwner() || !living.isAlive() || living.isSpectator()) return false;
        if (struck.contains(target.getUUID()) || !target.canBeHitByProjectile()) return false;
        // The first strike may land on a painted target. Only leaps refuse painted targets.
        if (!struck.isEmpty() && PainterCurios.painted(living)) return false;
        // On the way to someone, it hits them and nobody else.
        return chasing == null || target == chasing;
    }

    /**
     * Once the bolt is inside the box of the target it is chasing, that is a hit, whatever the
     * ordinary ray cast finds.
     */
    @Override
    protected List<HitResult> raycastForEntitiesAlongPath(Vec3 from, Vec3 to) {
        // canHitEntity is checked again so that a target already struck, or now painted, is not
        // returned through this shortcut.
        if (chasing != null && canHitEntity(chasing)
                && chasing.getBoundingBox().inflate(getHitDetectionInflation()).contains(to)) {
            return List.of(new EntityHitResult(chasing, to));
        }
        return super.raycastForEntitiesAlongPath(from, to);
    }

    @Override public float getSpeed() { return 1.1F; }

    @Override
    public Optional<Holder<SoundEvent>> getImpactSound() {
        return Optional.of(ColorRegistries.IMPACT_SOUND);
    }

    @Override public void trailParticles() { trailReceiver.accept(this); }

    /** Sends the impact splash to players tracking the bolt. Server only. */
    @Override
    public void impactParticles(double x, double y, double z) {
        if (level().isClientSide) return;
        PacketDistributor.sendToPlayersTrackingEntity(this, new SplashPayload(
                level().dimension().location(), x, y, z, 0.6F, 0.5F, look().rgb, 0, 24));
    }

    @Override
    public void tick() {
        // Cleared first, so a leap blocks travel and hits only for the tick it happened in.
        this.leapt = false;
        if (!level().isClientSide && chasing != null) {
            // This limit applies only while chasing.
            if (!(getOwner() instanceof LivingEntity owner) || tickCount - leapStarted > LEAP_TICKS) {
                // The caster is gone, or the leap took too long.
                discard();
                return;
            }
            // The target died, left the level, or was painted: look for another from the last strike.
            if (!chasing.isAlive() || chasing.isRemoved() || chasing.isSpectator()
                    || chasing.level() != level() || PainterCurios.painted(chasing)) {
                // Searches again from the last struck target's position, with sight measured from
                // the last hit point.
                chasing = leapOrigin != null && leapSight != null
                        ? next((ServerLevel) level(), owner, leapOrigin, leapSight) : null;
                if (chasing == null) { discard(); return; }
                // A replacement target gets the full 60 ticks again.
                leapStarted = tickCount;
            }
            // Steer toward the target's centre so a moving target is followed.
            Vec3 to = chasing.getBoundingBox().getCenter().subtract(position());
            // Within 0.001 blocks of the centre the bolt stops, rather than normalising a
            // near-zero vector.
            setDeltaMovement(to.lengthSqr() > 1.0e-6 ? to.normalize().scale(getSpeed()) : Vec3.ZERO);
        }
        // Steering is set before super.tick, so this tick's movement already heads for the target.
        super.tick();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        if (isRemoved() || level().isClientSide) return;
        if (!(hit.getEntity() instanceof LivingEntity target)) return;
        if (!(getOwner() instanceof LivingEntity owner)) return;

        ServerLevel level = (ServerLevel) level();
        // Mark it before the strike so the next search skips it.
        struck.add(target.getUUID());

        // The bolt's position at the moment of the hit, read before setPos moves it.
        Vec3 from = position();
        // The next search starts from the target; line of sight is measured from the hit point.
        leapOrigin = target.position();
        leapSight = hit.getLocation();

        ColorRegistries.SPIRAL.get()
                .strike(level, owner, this, paint, color, target, from);

        // SPIRAL_HOPS counts every target struck, the first included. With 3, the bolt ends after
        // its third strike.
        LivingEntity next = struck.size() >= ColorConfig.SPIRAL_HOPS.get()
                ? null : next(level, owner, leapOrigin, leapSight);
        if (next == null) {
            // The line ends here: hops spent, or nobody left near enough to reach.
            discard();
            return;
        }

        chasing = next;
        leapStarted = tickCount;
        // Blocks travel and further hits for the rest of this tick.
        leapt = true;
        // The next leap starts from the hit point, the same point line of sight was checked from.
        setPos(leapSight);
        setDeltaMovement(next.getBoundingBox().getCenter().subtract(position()).normalize().scale(getSpeed()));
    }

    /**
     * The nearest unstruck, unpainted target within the bounce radius of the last strike and in
     * sight of the hit point.
     */
    @Nullable
    private LivingEntity next(ServerLevel level, LivingEntity owner, Vec3 from, Vec3 sight) {
        double r = ColorRegistries.SPIRAL.get()
                .bounceRadius(owner, paint);
        // The cube from inflate is cut to a sphere by the distance test, and the 1.0e-7 keeps a
        // target exactly at the radius inside it. Nearness is measured feet to feet from the last
        // target.
        return level.getEntitiesOfClass(LivingEntity.class, new AABB(from, from).inflate(r),
                        e -> e != owner && e.isAlive() && !e.isSpectator()
                                && !struck.contains(e.getUUID())
                                && e.position().distanceToSqr(from) <= r * r + 1.0e-7
                                && e.canBeHitByProjectile()
                                && !PainterCurios.painted(e)
                                // A wall between them ends the line.
                                && Utils.hasLineOfSight(
                                        level, sight, e.getBoundingBox().getCenter(), true))
                .stream().min(Comparator.comparingDouble(e -> e.position().distanceToSqr(from)))
                .orElse(null);
    }

    /**
     * No movement on the leap tick, so the next tick starts from the hit point set by setPos.
     */
    @Override
    public void travel() { if (!leapt && !isRemoved()) super.travel(); }

    @Override
    protected void onHit(HitResult hit) {
        // Nothing more is hit by a removed bolt, or on the tick it leapt.
        if (isRemoved() || leapt) return;
        super.onHit(hit);
        // Only the server discards the bolt.
        if (level().isClientSide) return;
        // A block ends the bolt.
        if (hit.getType() == HitResult.Type.BLOCK) discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);
        if (!(level() instanceof ServerLevel level)) return;
        // The splash spreads along the normal of the block face that was hit.
        BlockPaint.splash(level, hit.getLocation(), Vec3.atLowerCornerOf(hit.getDirection().getNormal()),
                BLOCK_SPLASH_RADIUS, look());
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Paint and colour are stored as ordinals, so reordering either enum changes what old
        // saves load as.
        tag.putInt("Paint", paint.ordinal());
        tag.putInt("Color", color.ordinal());
        ListTag ids = new ListTag();
        // Only the struck set is written. chasing and the leap points are not, so a reloaded bolt
        // is never mid-leap.
        for (var id : struck) ids.add(NbtUtils.createUUID(id));
        tag.put("Struck", ids);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        paint = SpiralingDespairSpell.Paint.values()[net.minecraft.util.Mth.clamp(
                tag.getInt("Paint"), 0, SpiralingDespairSpell.Paint.values().length - 1)];
        // Clamped to ordinals 0 to 2. A missing key reads as 0.
        color = BaseColor.values()[net.minecraft.util.Mth.clamp(tag.getInt("Color"), 0, 2)];
        // Synced data is not loaded with the entity, so the look is rebuilt from the paint.
        this.entityData.set(LOOK, paint.look().ordinal());

        struck.clear();
        // 11 is the NBT int-array type, the form createUUID writes. A list of any other element
        // type reads as empty.
        for (Tag id : tag.getList("Struck", 11)) {
            struck.add(NbtUtils.loadUUID(id));
        }
    }
}
