/*
 * A cone-shaped spell projectile that paints what it touches, keeping its colour, optional second
 * colour, area scale and black/white flags in synced entity data so both sides read the same
 * values. On the server, while damage is active, each tick first casts a few random rays from the
 * owner's eyes and splashes paint on the solid blocks they meet, then runs the parent cone tick.
 * Entity hits go to the white or the normal colour handler, and a per-target game-time cooldown
 * decides whether a hit adds a stack.
 */
package dev.torlania.entity;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorState;
import dev.torlania.core.WhitePaint;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.BlockPaint;
import dev.torlania.server.ColorStateManager;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.entity.spells.AbstractConeProjectile;
import io.redspace.ironsspellbooks.entity.spells.ConePart;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Cone paint spray; applies its colour to entities it hits and splashes paint on the blocks it reaches. */
public final class PaintSpray extends AbstractConeProjectile {

    /**
     * COLOR stores a colour ordinal, and SECOND stores an ordinal or -1 for no second colour.
     */
    private static final EntityDataAccessor<Integer> COLOR  = SynchedEntityData.defineId(PaintSpray.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SECOND = SynchedEntityData.defineId(PaintSpray.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float>   AREA   = SynchedEntityData.defineId(PaintSpray.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> BLACK  = SynchedEntityData.defineId(PaintSpray.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> WHITE  = SynchedEntityData.defineId(PaintSpray.class, EntityDataSerializers.BOOLEAN);

    /** Cone reach in blocks and half-angle spread in degrees. */
    public static final float REACH = 10f, SPREAD_DEGREES = 15f;
    /**
     * Number of paint rays cast per tick.
     */
    private static final int BLOCK_SPLASHES = 3;

    /** Receives the spray whenever it spawns particles; no-op by default. */
    public static Consumer<PaintSpray> particleReceiver = s -> {};

    /**
     * Potency defaults to 1 and second potency to 0 until configure sets them.
     */
    private double potency = 1, secondPotency;
    /**
     * Only the WHITE flag is synced, so on the client isWhite reads this unsynced field while
     * state reads the flag.
     */
    private WhitePaint white;

    public PaintSpray(EntityType<? extends PaintSpray> type, Level level) { super(type, level); }

    public PaintSpray(Level level, LivingEntity owner) { super(ColorRegistries.SPRAY.get(), level, owner); }

    /**
     * Clamps the stored index into 0..2, so a stored 5 resolves to index 2.
     */
    public BaseColor color()        { return BaseColor.values()[Math.clamp(entityData.get(COLOR), 0, 2)]; }
    /**
     * Gives null for -1, for an out-of-range index, or when it equals the primary colour; for
     * example, COLOR 1 and SECOND 1 give null.
     */
    public BaseColor second()       {
        int i = entityData.get(SECOND);
        return (i >= 0 && i <= 2 && i != entityData.get(COLOR)) ? BaseColor.values()[i] : null;
    }
    /**
     * Black takes precedence over white, which takes precedence over the primary/second colour
     * mix.
     */
    public ColorState state()       {
        if (entityData.get(BLACK)) return ColorState.BLACK;
        if (entityData.get(WHITE)) return ColorState.WHITE;
        return ColorState.of(color(), second());
    }

    public void white(WhitePaint white) {
        this.white = white;
        entityData.set(WHITE, white != null);
    }

    public boolean isWhite()      { return white != null; }
    /**
     * Clamped to 0.1..10 whatever value was set.
     */
    public float   area()           { return Mth.clamp(entityData.get(AREA), 0.1f, 10f); }

    /**
     * Shorthand with no second colour and an area of 1.
     */
    public void configure(BaseColor color, double potency, float damage) {
        configure(color, potency, null, 0, damage, 1f);
    }

    public void configure(BaseColor color, double potency, BaseColor second, double secondPotency,
                          float damage, float area) {
        entityData.set(COLOR, color.ordinal());
        entityData.set(SECOND, second == null ? -1 : second.ordinal());
        entityData.set(AREA, area);
        // Whether the owner's spray paints black.
        entityData.set(BLACK, ColorStateManager.paintsBlack(getOwner()));
        this.potency = potency;
        this.secondPotency = secondPotency;
        setDamage(damage);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(COLOR, 0);
        b.define(SECOND, -1);
        b.define(AREA, 1f);
        b.define(BLACK, false);
        b.define(WHITE, false);
    }

    @Override
    protected Set<Entity> getSubEntityCollisions() {
        float a = area();
        // From area 2 upward, each cone part's box grows by (area - 1) * width * 0.5 per side;
        // area 3 with width 2 inflates it by 2. The set merges entities touched by several parts.
        if (a <= 1f) return super.getSubEntityCollisions();
        Set<Entity> hits = new HashSet<>();
        for (ConePart part : subEntities) {
            hits.addAll(level().getEntities(part, part.getBoundingBox().inflate((a - 1f) * part.getBbWidth() * 0.5),
                    e -> e != getOwner() && e instanceof LivingEntity && Utils.hasLineOfSight(level(), this, e, true)));
        }
        return hits;
    }

    /** Hands this spray to {@link #particleReceiver}. */
    public void spawnParticles() { particleReceiver.accept(this); }

    /**
     * Game time of the last stack added per target UUID.
     */
    private final Map<UUID, Long> lastStack = new HashMap<>();

    @Override
    public void tick() {
        // Paint the ground the spray lands on — solid blocks only, never water/lava.
        if (dealDamageActive && level() instanceof ServerLevel sl && getOwner() instanceof LivingEntity o) {
            // Painting runs before super.tick.
            paintBlocks(sl, o);
        }
        super.tick();
    }

    /** A few random rays through the cone, dropping a {@link BlockPaint} splash where each meets the ground. */
    private void paintBlocks(ServerLevel level, LivingEntity owner) {
        // Each ray tilts by a random angle within ±15° on each of two axes, and its length scales
        // with area, so area 2 reaches 20 blocks.
        final float spreadRad = SPREAD_DEGREES * Mth.DEG_TO_RAD;
        final float reach = REACH * area();
        Vec3 eye = owner.getEyePosition();
        for (int i = 0; i < BLOCK_SPLASHES; i++) {
            Vec3 dir = owner.getLookAngle().normalize()
                    .xRot((random.nextFloat() * 2f - 1f) * spreadRad)
                    .yRot((random.nextFloat() * 2f - 1f) * spreadRad);
            // Fluid.NONE lets rays pass through water and lava, and rays that hit nothing are
            // skipped.
            BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(dir.scale(reach)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (hit.getType() != HitResult.Type.BLOCK) continue;
            // The splash is oriented by the face that was hit, and its radius is the configured
            // radius times area.
            BlockPaint.splash(level, hit.getLocation(), Vec3.atLowerCornerOf(hit.getDirection().getNormal()),
                    ColorConfig.SPRAY_BLOCK_RADIUS.get().floatValue() * area(), state());
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult res) {
        // Hits on the client and on non-living entities are ignored.
        if (level().isClientSide || !(res.getEntity() instanceof LivingEntity target)) return;
        // Rate-limit stacking: a continuous spray shouldn't add a stack every contact tick —
        // only bump the counter when the cooldown has elapsed.
        long now = level().getGameTime();
        Long last = lastStack.get(target.getUUID());
        // With an interval of 10 and a last stack at tick 100, a hit at 105 adds nothing and a hit
        // at 110 stacks. The time is only recorded when a stack is added, so the interval counts
        // from the last stack and not the last contact.
        boolean stack = last == null || now - last >= ColorConfig.SPRAY_STACK_INTERVAL.get();
        if (stack) lastStack.put(target.getUUID(), now);

        // The white path passes no potency and no second colour.
        if (white != null) ColorStateManager.hitWhite(target, getOwner(), this, ColorRegistries.SPRAY_SPELL.get(),
                color(), white, damage, stack ? 1 : 0);
        else ColorStateManager.hit(target, getOwner(), this, ColorRegistries.SPRAY_SPELL.get(),
                color(), potency, damage, stack ? 1 : 0, second(), secondPotency);
    }
}
