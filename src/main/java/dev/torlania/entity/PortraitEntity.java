package dev.torlania.entity;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.core.WhitePaint;
import dev.torlania.network.ColorNetwork;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.ColorDataSerializer;
import dev.torlania.server.ColorStateManager;
import dev.torlania.server.PainterCurios;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.damage.SpellDamageSource;
import io.redspace.ironsspellbooks.entity.mobs.AntiMagicSusceptible;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.fluids.FluidType;

public final class PortraitEntity extends LivingEntity implements AntiMagicSusceptible {
    /**
     * Network id of the sitter for clients; -1 means none, as a decoy never sets it.
     */
    private static final EntityDataAccessor<Integer> SITTER =
            SynchedEntityData.defineId(PortraitEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> LEASH =
            SynchedEntityData.defineId(PortraitEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> WIDTH =
            SynchedEntityData.defineId(PortraitEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> HEIGHT =
            SynchedEntityData.defineId(PortraitEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<CompoundTag> LIKENESS =
            SynchedEntityData.defineId(PortraitEntity.class, EntityDataSerializers.COMPOUND_TAG);

    /**
     * How far past the leash the sitter may get before the canvas lets go.
     */
    public static final double SNAP = 12.0;
    /**
     * How far past the leash the sitter is pulled back gently before it is put back on the rim.
     */
    private static final double SLACK = 2.0;

    /**
     * The likeness rides synced data, so it is kept small.
     */
    private static final int LIKENESS_LIMIT = 32_768;
    /**
     * Fields left out of a copied likeness.
     */
    private static final String[] NOT_COPIED = {
            "UUID", "Pos", "Motion", "Rotation", "Passengers", "leash", "Leash", "Brain",
            "HurtTime", "DeathTime", "HurtByTimestamp", "FallDistance", "Fire", "Air",
            "PortalCooldown", "AngryAt", "AngerTime", "NoAI", "neoforge:attachments",
            "NeoForgeData"
    };

    /**
     * Called every client tick for each portrait; set by the rendering side.
     */
    public static Consumer<PortraitEntity> chainReceiver = p -> {};

    /**
     * The UUIDs survive saving; the two entity fields below are only caches refilled from them on
     * the server.
     */
    @Nullable
    private UUID ownerId;
    @Nullable
    private UUID sitterId;
    @Nullable
    private LivingEntity owner;
    @Nullable
    private LivingEntity sitter;

    /**
     * Lifetime in ticks, compared against tickCount, which is itself saved as Age so a reloaded
     * canvas keeps counting from where it stopped.
     */
    private int duration = 600;
    /**
     * Ordinal of a BaseColor, kept as an int for saving and clamped whenever it is read back as a
     * colour.
     */
    private int baseColor;
    private double basePotency = 1.0;
    /**
     * Taken from the painter when painting, so a later change in the painter does not affect this
     * canvas.
     */
    private boolean black;
    /**
     * Set once the black stain has been applied.
     */
    private boolean spent;
    @Nullable
    private WhitePaint white;
    /**
     * A decoy stands in for its painter and lures mobs; it has no sitter.
     */
    private boolean decoy;

    public PortraitEntity(EntityType<? extends PortraitEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Hangs a canvas on a sitter. Older canvases on the sitter vanish, unless the same
     * player painter has an easel, in which case they stay.
     */
    public static PortraitEntity paint(ServerLevel level, LivingEntity owner, LivingEntity sitter,
            BaseColor color, double potency, float health, float leash, int duration) {
        // Passes a null white paint, so coat falls back to the potency-based carapace.
        return paint(level, owner, sitter, color, potency, null, health, leash, duration);
    }

    public static PortraitEntity paint(ServerLevel level, LivingEntity owner, LivingEntity sitter,
            BaseColor color, double potency, @Nullable WhitePaint white, float health, float leash,
            int duration) {
        // Only a player with an easel may keep more than one canvas on the same sitter.
        boolean second = owner instanceof Player && PainterCurios.easel(owner);
        List<PortraitEntity> kept = new ArrayList<>();
        // Older canvases are found by the saved sitter UUID within 64 blocks of the sitter, so a
        // canvas whose sitter has moved further off is not touched here.
        for (PortraitEntity old : level.getEntitiesOfClass(PortraitEntity.class,
                sitter.getBoundingBox().inflate(64),
                p -> sitter.getUUID().equals(p.sitterId))) {
            // Canvases kept by the same painter stay, and every other canvas on this sitter
            // vanishes.
            if (second && owner.getUUID().equals(old.ownerId)) kept.add(old);
            else old.vanish();
        }
        /* A canvas kept on the same spot makes the new one step to the side of the sitter. */
        Vec3 here = sitter.position();
        Vec3 at = here;
        // 0.64 is 0.8 squared, so a kept canvas within 0.8 blocks horizontally counts as occupying
        // the spot.
        if (kept.stream().anyMatch(p -> p.position().subtract(here).horizontalDistanceSqr() < 0.64)) {
            // A unit direction at the sitter's yaw plus 90 degrees, scaled to 1.2 blocks, gives a
            // point beside the sitter; the opposite side is tried next, and the sitter's own
            // position is used when neither fits.
            Vec3 aside = Vec3.directionFromRotation(0.0F, sitter.getYRot() + 90.0F).scale(1.2);
            Vec3 spot = stand(level, here.add(aside), sitter.getBbWidth(), sitter.getBbHeight(), here);
            if (spot == null) spot = stand(level, here.subtract(aside), sitter.getBbWidth(), sitter.getBbHeight(), here);
            if (spot != null) at = spot;
        }
        PortraitEntity e = new PortraitEntity(ColorRegistries.PORTRAIT.get(), level);
        e.ownerId = owner.getUUID();
        e.owner = owner;
        e.sitterId = sitter.getUUID();
        e.sitter = sitter;
        e.duration = duration;
        e.baseColor = color.ordinal();
        e.basePotency = potency;
        e.black = ColorStateManager.paintsBlack(owner);
        e.white = white;
        // Synced values are set before addFreshEntity, so the first spawn data a client receives
        // already carries the sitter, size and likeness.
        e.entityData.set(SITTER, sitter.getId());
        e.entityData.set(LEASH, leash);
        e.entityData.set(WIDTH, sitter.getBbWidth());
        e.entityData.set(HEIGHT, sitter.getBbHeight());
        e.entityData.set(LIKENESS, likeness(sitter));
        e.moveTo(at.x, at.y, at.z, sitter.getYRot(), 0.0F);
        e.yBodyRot = e.yHeadRot = sitter instanceof LivingEntity l ? l.yBodyRot : sitter.getYRot();
        // The attribute base is raised first because setHealth clamps to the current maximum
        // health.
        e.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        e.setHealth(health);
        level.addFreshEntity(e);
        // Coating runs after the entity is in the level, since it reads and syncs attached paint
        // data.
        e.coat();
        e.playSound(ColorRegistries.IMPACT_SOUND.get(), 2.0F, 0.7F);
        // Runs last; the new canvas is passed in and skipped, so only older ones can be trimmed.
        keepWithin(level, owner, e);
        return e;
    }

    /**
     * Finds a clear spot for a body at the wanted position, up to one block above the
     * height of {@code from}, with a clear line from {@code from} and ground within four
     * blocks below.
     *
     * @return the feet position, or null when there is none
     */
    @Nullable
    public static Vec3 stand(Level level, Vec3 wanted, float width, float height, Vec3 from) {
        // Up to three heights are tried, 0, 0.5 and 1.0 above from.y, and the first box free of
        // collisions is the only one checked further.
        double half = width / 2.0F;
        for (double up : new double[] {0.0, 0.5, 1.0}) {
            double y = from.y + up;
            AABB box = new AABB(wanted.x - half, y, wanted.z - half,
                    wanted.x + half, y + height, wanted.z + half);
            if (!level.noCollision(box)) continue;
            // The sight line runs from from to the candidate at half the body height, capped at
            // one block; a 1.8 tall body gives 0.9, and any block hit rejects the spot without
            // trying a higher one.
            Vec3 eye = from.add(0.0, Math.min(height * 0.5, 1.0), 0.0);
            Vec3 there = new Vec3(wanted.x, y + Math.min(height * 0.5, 1.0), wanted.z);
            if (level.clip(new ClipContext(eye, there, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, CollisionContext.empty())).getType()
                    != HitResult.Type.MISS) return null;
            // Sweeps the box four blocks down against blocks only; a result of about -4 means
            // nothing was met, so there is no ground to stand on.
            Vec3 fall = Entity.collideBoundingBox(null, new Vec3(0.0, -4.0, 0.0), box,
                    level, List.of());
            // Otherwise the feet drop by the swept distance, for example y 65.0 with fall.y -1.5
            // gives feet at 63.5.
            return fall.y <= -3.999999 ? null : new Vec3(wanted.x, y + fall.y, wanted.z);
        }
        return null;
    }

    /**
     * Keeps a player's portraits within the easel's room, removing the oldest first.
     */
    private static void keepWithin(ServerLevel level, LivingEntity owner, PortraitEntity newest) {
        if (!(owner instanceof Player)) return;
        List<PortraitEntity> mine = new ArrayList<>();
        // Scans every entity in the level, so it finds the painter's canvases anywhere in that
        // dimension, excluding decoys and the newest canvas.
        for (Entity e : level.getAllEntities()) {
            if (e instanceof PortraitEntity p && p != newest && !p.decoy && !p.isRemoved()
                    && owner.getUUID().equals(p.ownerId)) mine.add(p);
        }
        // A higher tickCount means an older canvas, so after this descending sort the oldest sits
        // at index 0.
        mine.sort(Comparator.comparingInt((PortraitEntity p) -> p.tickCount).reversed());
        // One slot is held back for the newest canvas; with room for 3 portraits, room is 2, and
        // four older canvases lose the two oldest.
        int room = PainterCurios.portraits(owner) - 1;
        while (mine.size() > room) mine.remove(0).vanish();
    }

    /**
     * Places a decoy canvas in the painter's likeness that draws mobs targeting the painter.
     */
    public static PortraitEntity decoy(ServerLevel level, LivingEntity painter, Vec3 at,
            BaseColor color, double potency, float health, int duration) {
        PortraitEntity e = new PortraitEntity(ColorRegistries.PORTRAIT.get(), level);
        e.decoy = true;
        e.ownerId = painter.getUUID();
        e.owner = painter;
        e.duration = duration;
        e.baseColor = color.ordinal();
        e.basePotency = potency;
        e.black = ColorStateManager.paintsBlack(painter);
        // A decoy has no sitter, and a zero leash marks that for the rendering side, while SITTER
        // keeps its -1 default.
        e.entityData.set(LEASH, 0.0F);
        e.entityData.set(WIDTH, painter.getBbWidth());
        e.entityData.set(HEIGHT, painter.getBbHeight());
        e.entityData.set(LIKENESS, likeness(painter));
        e.moveTo(at.x, at.y, at.z, painter.getYRot(), 0.0F);
        e.yBodyRot = e.yHeadRot = painter.yBodyRot;
        e.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        e.setHealth(health);
        level.addFreshEntity(e);
        e.coat();
        // Lure runs once at placement and again every ten ticks, taking over mobs aimed at the
        // painter.
        e.lure(painter);
        e.playSound(ColorRegistries.IMPACT_SOUND.get(), 2.0F, 0.5F);
        // ColorState is indexed by one bit per base colour, so ordinal 2 selects entry 4.
        ColorNetwork.splash(e, ColorState.values()[1 << color.ordinal()].rgb, 3, 24);
        return e;
    }

    public boolean decoy() {
        return decoy;
    }

    /**
     * Redirects living mobs in the configured reach whose target is the painter to target this
     * canvas instead.
     */
    private void lure(LivingEntity painter) {
        double reach = ColorConfig.CANVAS_LURE.get().doubleValue();
        for (Mob m : level().getEntitiesOfClass(Mob.class, getBoundingBox().inflate(reach),
                m -> m.isAlive() && m.getTarget() == painter)) m.setTarget(this);
    }

    /**
     * Builds the synced look of the sitter: always its type id, then player identity or filtered
     * save data.
     */
    private static CompoundTag likeness(LivingEntity sitter) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", EntityType.getKey(sitter.getType()).toString());
        // Players get only their UUID and name, with no save data copied.
        if (sitter instanceof Player player) {
            tag.putUUID("player", player.getUUID());
            tag.putString("name", player.getGameProfile().getName());
            return tag;
        }
        try {
            // The full save data is taken, then identity, position, motion, AI and attachment
            // fields listed in NOT_COPIED are dropped.
            CompoundTag full = sitter.saveWithoutId(new CompoundTag());
            for (String key : NOT_COPIED) full.remove(key);
            // Data over the size limit is left out entirely, leaving only the type id.
            if (full.sizeInBytes() <= LIKENESS_LIMIT) tag.put("nbt", full);
        } catch (RuntimeException ignored) {
            /* A sitter that fails to save is drawn without its data. */
        }
        return tag;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults before any factory runs: no sitter, a leash of 8 and a 0.6 by 1.8 body.
        builder.define(SITTER, -1);
        builder.define(LEASH, 8.0F);
        builder.define(WIDTH, 0.6F);
        builder.define(HEIGHT, 1.8F);
        builder.define(LIKENESS, new CompoundTag());
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> data) {
        /* Resize the hitbox when the sitter's dimensions arrive. */
        if (WIDTH.equals(data) || HEIGHT.equals(data)) refreshDimensions();
        super.onSyncedDataUpdated(data);
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // The hitbox copies the sitter's or painter's body size, whatever the pose.
        return EntityDimensions.fixed(entityData.get(WIDTH), entityData.get(HEIGHT));
    }

    public CompoundTag likeness() {
        return entityData.get(LIKENESS);
    }

    public float leash() {
        return entityData.get(LEASH);
    }

    /**
     * The sitter as known on this side, looked up by its synced id.
     */
    @Nullable
    public Entity sitterInView() {
        // Works on the client because it uses the synced network id; returns null while that id is
        // -1 or the entity is not loaded on this side.
        return level().getEntity(entityData.get(SITTER));
    }

    @Nullable
    public LivingEntity sitter() {
        // The server refills the cache by UUID when it is empty or the cached entity was removed,
        // such as after a reload; on the client this only returns whatever is cached, so
        // sitterInView is the client-side lookup.
        if ((sitter == null || sitter.isRemoved()) && sitterId != null
                && level() instanceof ServerLevel sl) {
            sitter = sl.getEntity(sitterId) instanceof LivingEntity l ? l : null;
        }
        return sitter;
    }

    /**
     * The painter, cached or looked up by UUID on the server.
     */
    @Nullable
    public LivingEntity owner() {
        if ((owner == null || owner.isRemoved()) && ownerId != null
                && level() instanceof ServerLevel sl) {
            owner = sl.getEntity(ownerId) instanceof LivingEntity l ? l : null;
        }
        return owner;
    }

    /**
     * Whether the entity is the painter or an ally of the painter.
     */
    public boolean sidesWith(@Nullable Entity entity) {
        if (entity == null) return false;
        // The UUID check works even while the painter is not loaded; otherwise friendly fire
        // between the entity and the loaded painter decides.
        if (entity.getUUID().equals(ownerId)) return true;
        LivingEntity painter = owner();
        return painter != null && DamageSources.isFriendlyFireBetween(entity, painter);
    }

    public BaseColor baseColor() {
        // A stored value outside 0 to 2, such as a corrupt save, is clamped to the nearest end.
        return BaseColor.values()[Math.clamp(baseColor, 0, 2)];
    }

    @Override
    public void tick() {
        super.tick();
        // The client only hands the canvas to the rendering hook; everything after this runs on
        // the server alone.
        if (level().isClientSide && !isRemoved()) chainReceiver.accept(this);
        if (!(level() instanceof ServerLevel) || isRemoved()) return;
        if (decoy) {
            LivingEntity painter = owner();
            // A decoy ends when its time is up or its painter is gone, dead or in another
            // dimension.
            if (tickCount > duration || painter == null || !painter.isAlive()
                    || painter.level() != level()) {
                vanish();
                return;
            }
            ColorData paint = getData(ColorRegistries.COLORS);
            /* Re-coat while the carapace is gone; lure every ten ticks. */
            if (!paint.isBlack() && (!paint.carapace || paint.state() == ColorState.NONE)) coat();
            // The pulse period comes from config, and a pulse needs at least one blue component in
            // the paint.
            if (tickCount % 10 == 0) lure(painter);
            if (tickCount % ColorConfig.PORTRAIT_PULSE.get().intValue() == 0
                    && paint.component(BaseColor.BLUE).count() > 0) pulse();
            return;
        }
        LivingEntity held = sitter();
        // A held canvas ends on timeout or when the sitter is gone, dead or in another dimension.
        if (tickCount > duration || held == null || !held.isAlive()
                || held.level() != level()) {
            vanish();
            return;
        }
        // The network id can change when the sitter is looked up again, so the synced id is
        // refreshed to follow it.
        if (entityData.get(SITTER) != held.getId()) entityData.set(SITTER, held.getId());
        // Stops the tick when the tether snapped and the canvas vanished.
        if (!tether(held)) return;
        ColorData paint = getData(ColorRegistries.COLORS);
        /* Re-coat while the carapace is gone. */
        if (!paint.isBlack() && (!paint.carapace || paint.state() == ColorState.NONE)) coat();
        // Same pulse rule as for a decoy, checked only while the tether holds.
        if (tickCount % ColorConfig.PORTRAIT_PULSE.get().intValue() == 0
                && paint.component(BaseColor.BLUE).count() > 0) pulse();
    }

    private void coat() {
        /* A black painter stains the canvas once, for the rest of its life. */
        if (black && !spent) {
            // The stain covers the remaining lifetime plus 40 ticks, at least one tick, for
            // example duration 600 at tick 100 gives 540.
            int lasts = Math.max(1, duration - tickCount) + 40;
            if (ColorStateManager.stain(this, owner(), ColorRegistries.PORTRAIT_SPELL.get(),
                    ColorStateManager.worth(baseColor(), basePotency), 3, false, lasts)) {
                // Marking spent and flagging the carapace happen only when stain reports success;
                // otherwise a later coat may try again.
                spent = true;
                ColorData paint = getData(ColorRegistries.COLORS);
                paint.carapace = true;
                ColorNetwork.sync(this, paint);
            }
            return;
        }
        // White paint, when given, takes the place of the potency in building the carapace.
        if (white != null) ColorStateManager.carapace(
                this, ColorRegistries.PORTRAIT_SPELL.get(), baseColor(), white);
        else ColorStateManager.carapace(
                this, ColorRegistries.PORTRAIT_SPELL.get(), baseColor(), basePotency);
        ColorData paint = getData(ColorRegistries.COLORS);
        // The expiry is only ever raised, to game time plus the remaining lifetime plus 40 ticks,
        // and the change is then sent to clients.
        if (paint.carapace) {
            /* Keep the carapace until the portrait itself runs out. */
            paint.expiresAt = Math.max(paint.expiresAt,
                    level().getGameTime() + Math.max(1, duration - tickCount) + 40L);
            ColorNetwork.sync(this, paint);
        }
    }

    /**
     * On a black canvas, re-rolls the base colour.
     */
    public void wentOff() {
        // Picks any BaseColor at random; canvases not painted black keep their colour.
        if (black) baseColor = random.nextInt(BaseColor.values().length);
    }

    /**
     * Keeps the sitter within the leash.
     *
     * @return false once the canvas has let go and vanished
     */
    private boolean tether(LivingEntity held) {
        double leash = leash();
        // Points from the canvas to the sitter, and its length decides among the three cases
        // below.
        Vec3 away = held.position().subtract(position());
        double distance = away.length();
        // With a leash of 8, a sitter past 20 blocks snaps the tether, from 10 to 20 it is
        // teleported back, and from 8 to 10 it is nudged.
        if (distance > leash + SNAP) {
            vanish();
            return false;
        }
        if (distance <= leash) return true;
        // Unit vector from the sitter toward the canvas.
        Vec3 back = away.scale(-1.0 / distance);
        /* Past the slack the sitter is put back on the rim of the leash; within it,
         * outward motion is cancelled and a small pull back is added. */
        if (distance > leash + SLACK) {
            // The rim point lies on the line to the sitter at exactly leash distance from the
            // canvas.
            Vec3 rim = position().add(away.scale(leash / distance));
            held.teleportTo(rim.x, rim.y, rim.z);
            held.setDeltaMovement(Vec3.ZERO);
        } else {
            Vec3 speed = held.getDeltaMovement();
            // outward is the speed component pointing away from the canvas; adding back times it
            // removes that part.
            double outward = -speed.dot(back);
            if (outward > 0.0) speed = speed.add(back.scale(outward));
            // The pull grows with the overshoot, 0.05 plus 0.3 per block, capped at 0.5; one block
            // past gives 0.35.
            held.setDeltaMovement(speed.add(back.scale(Math.min(0.5, 0.05 + (distance - leash) * 0.3))));
        }
        // Makes the server send the changed motion to clients.
        held.hurtMarked = true;
        /* Now and then a held mob turns on the canvas. */
        if (held instanceof Mob m && m.getTarget() != this && tickCount % 20 == 0
                && random.nextBoolean()) {
            // Tried only on every twentieth tick and with a coin flip, so it happens about once
            // every two seconds on average.
            m.setTarget(this);
        }
        return true;
    }

    /**
     * Knocks back nearby living entities that are not on the painter's side.
     */
    private void pulse() {
        // Each enemy is pushed with strength 1.1, away from the canvas, since knockback moves the
        // target opposite to the given direction.
        double radius = ColorConfig.PORTRAIT_PULSE_RADIUS.get().doubleValue();
        boolean any = false;
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(radius),
                e -> e != this && e.isAlive() && !sidesWith(e))) {
            Vec3 from = position().subtract(e.position());
            // When an enemy stands on the canvas there is no direction, so a random horizontal one
            // is used.
            if (from.horizontalDistanceSqr() < 1.0E-6) {
                from = new Vec3(random.nextDouble() - 0.5, 0.0, random.nextDouble() - 0.5);
            }
            e.knockback(1.1, from.x, from.z);
            e.hurtMarked = true;
            any = true;
        }
        // The blue splash plays only when at least one entity was pushed.
        if (any) ColorNetwork.splash(this, ColorState.BLUE.rgb, 1, 16);
    }

    public void vanish() {
        // Guards against a second splash and target reset when several paths end the canvas in the
        // same tick.
        if (isRemoved()) return;
        if (level() instanceof ServerLevel) {
            ColorData paint = getData(ColorRegistries.COLORS);
            ColorNetwork.splash(this,
                    (paint.display() == ColorState.NONE ? ColorState.values()[1 << baseColor().ordinal()]
                            : paint.display()).rgb, 3, 24);
            if (sitter() instanceof Mob m && m.getTarget() == this) m.setTarget(null);
            if (decoy) {
                // Mobs are searched 8 blocks beyond the lure reach, so mobs that have followed the
                // decoy a little way are also released.
                for (Mob m : level().getEntitiesOfClass(Mob.class,
                        getBoundingBox().inflate(ColorConfig.CANVAS_LURE.get().doubleValue() + 8.0),
                        m -> m.getTarget() == this)) m.setTarget(null);
            }
        }
        /* Removed outright rather than dying, so nothing drops. */
        discard();
    }

    @Override
    public void die(DamageSource source) {
        // Death is turned into vanish, so the canvas is discarded instead of dying normally.
        vanish();
    }

    @Override
    public void onAntiMagic(MagicData playerMagicData) {
        // Anti-magic ends the canvas at once, whatever its remaining health.
        vanish();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        /* Spiral and invulnerability-bypassing damage always land. */
        if (source instanceof SpellDamageSource ssds && ssds.spell() == ColorRegistries.SPIRAL.get()) {
            // Spiral hits pass through even when they come from the painter or an ally.
            return super.hurt(source, amount);
        }
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return super.hurt(source, amount);
        }
        /* Otherwise only an attacker that is not on the painter's side can hurt it. */
        if (source.getEntity() == null || sidesWith(source.getEntity())) return false;
        // A hostile attacker deals normal damage, while damage with no attacker entity, such as
        // fall or fire, is ignored.
        return super.hurt(source, amount);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Every field needed to rebuild the canvas is written, including the synced look and size,
        // so clients see it after a reload.
        super.addAdditionalSaveData(tag);
        if (ownerId != null) tag.putUUID("Owner", ownerId);
        if (sitterId != null) tag.putUUID("Sitter", sitterId);
        // The age is saved alongside the duration so the remaining lifetime survives a reload.
        tag.putInt("Age", tickCount);
        tag.putInt("Duration", duration);
        tag.putInt("BaseColor", baseColor);
        tag.putDouble("BasePotency", basePotency);
        tag.putBoolean("Black", black);
        tag.putBoolean("Spent", spent);
        if (decoy) tag.putBoolean("Decoy", true);
        ColorDataSerializer.putWhite(tag, white);
        tag.putFloat("Leash", leash());
        tag.putFloat("Width", entityData.get(WIDTH));
        tag.putFloat("Height", entityData.get(HEIGHT));
        tag.put("Likeness", likeness());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        sitterId = tag.hasUUID("Sitter") ? tag.getUUID("Sitter") : null;
        // Missing keys read as 0, so a tag without Duration gives a canvas that vanishes on its
        // next server tick.
        tickCount = tag.getInt("Age");
        duration = tag.getInt("Duration");
        baseColor = tag.getInt("BaseColor");
        double potency = tag.getDouble("BasePotency");
        // A potency that is missing, zero, negative or not finite falls back to 1.0.
        basePotency = Double.isFinite(potency) && potency > 0.0 ? potency : 1.0;
        black = tag.getBoolean("Black");
        spent = tag.getBoolean("Spent");
        decoy = tag.getBoolean("Decoy");
        white = ColorDataSerializer.white(tag);
        // Leash and size keep their defaults when absent; Height is only read together with Width.
        if (tag.contains("Leash")) entityData.set(LEASH, tag.getFloat("Leash"));
        if (tag.contains("Width")) {
            entityData.set(WIDTH, tag.getFloat("Width"));
            entityData.set(HEIGHT, tag.getFloat("Height"));
        }
        // A missing Likeness reads as an empty compound, which clears the look.
        entityData.set(LIKENESS, tag.getCompound("Likeness"));
    }

    /* A canvas stays put: it neither moves, pushes nor is pushed. */
    @Override
    protected boolean isImmobile() {
        // Immobile means the canvas takes no movement input of its own.
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public boolean canCollideWith(Entity entity) {
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
    }

    @Override
    public void push(Entity entity) {
    }

    @Override
    protected void pushEntities() {
    }

    @Override
    public void knockback(double strength, double x, double z) {
    }

    @Override
    public boolean isPushedByFluid(FluidType type) {
        // Fluids do not carry the canvas either.
        return false;
    }

    @Override
    public boolean isAffectedByPotions() {
        // Potion effects cannot be applied to the canvas.
        return false;
    }

    @Override
    public boolean isPickable() {
        // Pickable, so it can still be targeted and hit even though nothing collides with it.
        return true;
    }

    @Override
    public boolean shouldDropExperience() {
        return false;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        // Hurt and death play the same impact sound used when painting.
        return ColorRegistries.IMPACT_SOUND.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ColorRegistries.IMPACT_SOUND.get();
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return Collections.emptyList();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
    }

    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }
}
