package dev.torlania.server;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorState;
import dev.torlania.core.WhitePaint;
import dev.torlania.network.ColorNetwork;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.spell.ColorDashSpell;

import io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Dash strokes: a caster carried along a fixed velocity for a few ticks.
 *
 * <p><b>Server</b> (tick {@code Post}): every living entity the stroke sweeps through
 * is hit once, and the ground along the path is painted.
 *
 * <p><b>Client</b> (tick {@code Pre}): the carried entity's velocity is re-asserted
 * each tick until the stroke ends.
 */
@EventBusSubscriber(modid = "torlania")
public final class PaintDash {

    /** Ticks a stroke carries its entity. */
    public static final int TICKS = 8;
    /** Share of the velocity kept on the last tick. */
    private static final double CARRY = 0.1;
    /** Extra ticks a player's stroke stays latched on the server. */
    private static final int PLAYER_GRACE = 6;
    /** How far below the feet the ground is searched for painting. */
    private static final double DROP = 3.0;

    /** One in-flight stroke latch. */
    public static final class Dash {
        public final BaseColor color;
        public final int level;
        public final Vec3 velocity;

        /**
         * Fixed at latch. Every hit of the stroke uses the same spell, potency and damage.
         */
        final ColorDashSpell spell;
        final double potency;
        final float damage;
        @Nullable
        WhitePaint white;
        double blue;
        boolean black;
        /**
         * UUIDs already hit. The add returning false is what keeps a stroke to one hit per entity.
         */
        final Set<UUID> touched = new HashSet<>();
        /**
         * Fixed at latch: the color the stroke splashes and paints.
         */
        ColorState look;
        /**
         * Caster position at the end of the previous server tick. The swept box runs from here to
         * the current position.
         */
        Vec3 last;
        /**
         * Where the last path stripe was painted. It is null until the first stripe.
         */
        Vec3 painted;
        /**
         * Server ticks elapsed, counted up in the Pre tick.
         */
        int ticks;

        Dash(ColorDashSpell spell, BaseColor color, int level, double potency, float damage,
                Vec3 velocity, Vec3 from) {
            this.spell = spell;
            this.color = color;
            this.level = level;
            this.potency = potency;
            this.damage = damage;
            this.velocity = velocity;
            this.last = from;
        }

        /** Unique entities touched by the stroke; server-only truth. */
        public int touched() {
            return touched.size();
        }

        public float damage() {
            return damage;
        }

        @Nullable
        public WhitePaint white() {
            return white;
        }

        public double blue() {
            return blue;
        }

        public boolean black() {
            return black;
        }
    }

    /** Client-side carry: velocity to hold and ticks left. */
    private static final class Move {
        final Vec3 velocity;
        /**
         * Counted down on each client Pre tick. See before.
         */
        int left = TICKS;

        Move(Vec3 velocity) {
            this.velocity = velocity;
        }
    }

    /** { carrier -> active latch }, weakly keyed so a vanished entity cannot leak. */
    private static final Map<Entity, Dash> SERVER = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Entity, Move> CLIENT = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Latch a single-color stroke: only red keeps its damage, and only blue counts
     * toward the cooldown.
     */
    public static Dash start(LivingEntity caster, ColorDashSpell spell, BaseColor color, int level,
            double potency, float damage, Vec3 velocity) {
        // Example: a GREEN stroke is latched with damage 0, blue 0, no white paint and not black.
        return start(caster, spell, color, level, potency,
                color == BaseColor.RED ? damage : 0, velocity, null,
                color == BaseColor.BLUE ? 1 : 0, false);
    }

    /** Latch any stroke. A black painter's look wins over white, white over the base color. */
    public static Dash start(LivingEntity caster, ColorDashSpell spell, BaseColor color, int level,
            double potency, float damage, Vec3 velocity, @Nullable WhitePaint white, double blue,
            boolean black) {
        Dash dash = new Dash(spell, color, level, potency, damage, velocity, caster.position());
        dash.white = white;
        dash.blue = blue;
        dash.black = black;
        dash.look = ColorStateManager.paintsBlack(caster) ? ColorState.BLACK
                : white != null ? ColorState.WHITE : state(color);
        // A new stroke replaces any latch the caster already holds. It starts with a fresh touched
        // set and a tick count of zero.
        SERVER.put(caster, dash);
        ColorNetwork.splash(caster, dash.look.rgb, 1, 14);
        return dash;
    }

    /** Client: carry the entity along {@code velocity} for {@link #TICKS} ticks. */
    public static void move(Entity entity, Vec3 velocity) {
        // Ignored on the server, where the latch from start drives the stroke.
        if (entity.level().isClientSide) {
            CLIENT.put(entity, new Move(velocity));
        }
    }

    /** Server: the stroke in flight, or null. */
    public static Dash active(Entity entity) {
        return SERVER.get(entity);
    }

    private static ColorState state(BaseColor color) {
        // Relies on ColorState listing the single-color states at indices 1, 2 and 4 in BaseColor
        // order. Ordinal 2 selects values()[4].
        return ColorState.values()[1 << color.ordinal()];
    }

    @SubscribeEvent
    public static void before(EntityTickEvent.Pre event) {
        Entity entity = event.getEntity();
        if (entity.level().isClientSide) {
            // This fires for every entity each tick, so an empty map returns at once.
            if (CLIENT.isEmpty()) {
                return;
            }
            Move move = CLIENT.get(entity);
            // left is passed before it is decremented. With TICKS 8, calls 8 down to 1 push the
            // entity, the ninth call (0) squashes it, and then the entry is removed.
            if (move != null && carry(entity, move.velocity, move.left--)) {
                CLIENT.remove(entity);
            }
            return;
        }
        if (SERVER.isEmpty()) {
            return;
        }
        Dash dash = SERVER.get(entity);
        if (dash == null) {
            return;
        }
        // Post-increment: the first tick gets left 8 and the ninth gets 0 for the squash. Later
        // ticks go negative and only clear fall distance.
        int left = TICKS - dash.ticks++;
        // Players are never pushed here. Their fall distance is still cleared for as long as the
        // latch holds.
        if (entity instanceof Player) {
            entity.resetFallDistance();
        } else {
            carry(entity, dash.velocity, left);
        }
    }

    /** Seat a velocity for one tick; true once the charge is spent. */
    private static boolean carry(Entity entity, Vec3 velocity, int left) {
        // Cleared on every call, including spent ones, so the fall distance built up during the
        // stroke is dropped.
        entity.resetFallDistance();
        if (left > 0) {
            entity.setDeltaMovement(velocity);
            entity.hasImpulse = true;
            return false;
        }
        if (left == 0) {
            // One last squash of forward velocity.
            entity.setDeltaMovement(velocity.scale(CARRY));
        }
        return true;
    }

    /** Server: touch what the stroke reaches, then paint the path. */
    @SubscribeEvent
    public static void after(EntityTickEvent.Post event) {
        if (SERVER.isEmpty() || !(event.getEntity() instanceof LivingEntity caster)
                || !(caster.level() instanceof ServerLevel level)) {
            return;
        }
        Dash dash = SERVER.get(caster);
        if (dash == null) {
            return;
        }
        if (caster.isAlive() && !caster.isSpectator()) {
            trail(level, caster, dash);
        }
        // Pre has already counted this tick. A non-player is released on the ninth tick, a player
        // on the fifteenth, and a dead caster at once.
        if (!caster.isAlive() || dash.ticks > TICKS + (caster instanceof Player ? PLAYER_GRACE : 0)) {
            SERVER.remove(caster);
        }
    }

    private static void trail(ServerLevel level, LivingEntity caster, Dash dash) {
        Vec3 now = caster.position();
        Vec3 step = now.subtract(dash.last);
        // The space this one tick covered, padded by the dash reach.
        AABB body = caster.getBoundingBox();
        AABB swept = body.minmax(body.move(step.scale(-1))).inflate(ColorConfig.DASH_REACH.get());

        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, swept,
                e -> e != caster && e.isAlive() && !e.isSpectator())) {
            // One hit per entity per stroke, even though the swept boxes of consecutive ticks
            // overlap.
            if (!dash.touched.add(target.getUUID())) {
                continue;
            }
            if (dash.white != null) {
                ColorStateManager.hitWhite(target, caster, caster, dash.spell, dash.color,
                        dash.white, dash.damage, 1);
            } else {
                ColorStateManager.hit(target, caster, caster, dash.spell, dash.color, dash.potency,
                        dash.damage);
            }
        }
        // Updated before the early returns below, so the next swept box starts here even when
        // nothing is painted.
        dash.last = now;

        // A squared length of 0.01 is a step of 0.1 blocks.
        if (step.lengthSqr() < 0.01) {
            return; // barely moved this tick
        }
        ColorNetwork.splash(caster, dash.look.rgb, 1, 8);
        // At most one path stripe per block moved.
        if (dash.painted != null && dash.painted.distanceToSqr(now) < 1) {
            return;
        }
        // The ray starts half a block above the feet and ends DROP, 3 blocks, below them. Fluids
        // do not stop it.
        Vec3 from = now.add(0, 0.5, 0);
        BlockHitResult ground = level.clip(new ClipContext(from, from.subtract(0, DROP + 0.5, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        // Over a deeper drop nothing is painted and painted stays put, so later ticks try again.
        if (ground.getType() != HitResult.Type.BLOCK) {
            return;
        }
        BlockPaint.splash(level, ground.getLocation(), new Vec3(0, 1, 0),
                (float) (1.1 * ColorRegistries.area(caster)), dash.look);
        dash.painted = now;
        // Puddles follow only a tick that painted a stripe.
        if (dash.black) {
            blacken(level, caster, dash, ground.getBlockPos());
        }
    }

    /** A black stroke coats the floor it crossed, and open neighbouring floor, with puddles. */
    private static void blacken(ServerLevel level, LivingEntity caster, Dash dash, BlockPos under) {
        double power = ColorStateManager.worth(dash.color, dash.potency);
        // The block under the stroke gets 3. Each of the eight neighbours gets 1 or 2, but only if
        // it is solid floor with open, fluid-free space above.
        BlackPuddles.coat(level, under, BlackPuddles.ARMED, caster, power);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                BlockPos beside = under.offset(dx, 0, dz);
                if (!level.getBlockState(beside).getCollisionShape(level, beside).isEmpty()
                        && level.getBlockState(beside.above()).getCollisionShape(level, beside.above()).isEmpty()
                        && level.getFluidState(beside.above()).isEmpty()) {
                    BlackPuddles.coat(level, beside, 1 + caster.getRandom().nextInt(2), caster, power);
                }
            }
        }
    }

    /**
     * Strip the caster's harmful effects and give it a dried coat for {@code ticks},
     * which keeps new harmful effects off.
     */
    public static void coat(LivingEntity caster, int ticks) {
        // Zero or negative ticks leave every effect in place; nothing is stripped.
        if (ticks <= 0) {
            return;
        }
        // Iterate a copy: effects are removed along the way.
        for (MobEffectInstance effect : List.copyOf(caster.getActiveEffects())) {
            if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                caster.removeEffect(effect.getEffect());
            }
        }
        // Added after the strip. Not ambient, no particles, icon shown.
        caster.addEffect(new MobEffectInstance(ColorRegistries.DRIED_COAT, ticks, 0, false, false, true));
    }

    /** Harmful effects cannot land on an entity wearing the dried coat. */
    @SubscribeEvent
    public static void harm(MobEffectEvent.Applicable event) {
        // Only new applications are refused. Effects already stripped by coat do not come back.
        if (event.getEffectInstance().getEffect().value().getCategory() == MobEffectCategory.HARMFUL
                && event.getEntity().hasEffect(ColorRegistries.DRIED_COAT)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /** A dash in flight lets its spell adjust the cooldown being added. */
    @SubscribeEvent
    public static void cooldown(SpellCooldownAddedEvent.Pre event) {
        if (event.getSpell() instanceof ColorDashSpell spell) {
            // Adjusted only while the latch is held, which for a player is up to TICKS plus
            // PLAYER_GRACE ticks.
            Dash dash = SERVER.get(event.getEntity());
            if (dash != null) {
                event.setEffectiveCooldown(spell.cooldown(event.getEffectiveCooldown(), dash.level,
                        dash.blue, event.getEntity()));
            }
        }
    }

    private PaintDash() {}
}
