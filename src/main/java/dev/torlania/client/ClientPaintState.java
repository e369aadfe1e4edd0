/*
 * Keeps the client's view of each living entity's paint, keyed by entity id and filled from
 * ColorSyncPayload updates, and works out how much of the entity should be drawn covered. Every
 * read and removal checks the stored UUID against the entity, since an id can later belong to
 * another entity. receive eases coverage from the value last shown, get serves renderers, and tick
 * spawns black splash particles near detonation and removes stale entries. receive, get and tick
 * empty the map whenever the client level object changes.
 */
package dev.torlania.client;

import dev.torlania.core.ColorState;
import dev.torlania.network.ColorSyncPayload;
import dev.torlania.network.SplashPayload;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class ClientPaintState {

    /**
     * A Visual never changes; statue() returns a new one.
     */
    public static final class Visual {
        public final ColorSyncPayload snapshot;
        private final double fromCoverage;
        private final long receivedAt;
        private final boolean statue;

        private Visual(ColorSyncPayload p, double from, long now) { this(p, from, now, false); }

        private Visual(ColorSyncPayload p, double from, long now, boolean statue) {
            this.snapshot = p;
            this.fromCoverage = from;
            this.receivedAt = now;
            this.statue = statue;
        }

        /** The statue form: fixed coverage however many colours it had, never gray. */
        public Visual statue() {
            return new Visual(snapshot, fromCoverage, receivedAt, true);
        }

        /**
         * A statue is never drawn gray, even when the synced snapshot is gray.
         */
        public boolean gray() { return snapshot.gray() && !statue; }

        /** Coverage, eased from the previous value over five ticks. */
        public double coverage(float partial) {
            // The colour count is held to 0..9 and used as the index into PaintConfig.COVERAGE.
            int total = Math.clamp(snapshot.red() + snapshot.green() + snapshot.blue(), 0, 9);
            // Priority: statue first, then gray at full coverage, then black or a pending
            // detonation, then the carapace minimum.
            if (statue) return STATUE_COVERAGE;
            if (snapshot.gray()) return 1.0D;
            double to = PaintConfig.COVERAGE[total].get();
            if (snapshot.detonateAt() > 0 || snapshot.black() > 0) {
                // A pending detonation forces stage 3 (0.92); otherwise the black level is held to
                // 1..3.
                int stage = snapshot.detonateAt() > 0 ? 3 : Math.clamp(snapshot.black(), 1, 3);
                to = BLACK_COVERAGE[stage];
            } else if (snapshot.carapace()) to = Math.max(CARAPACE_COVERAGE, to);
            // Linear easing over 5 ticks; going from 0.3 to 0.6, 2.5 ticks after receipt shows 0.3
            // + 0.3 * 0.5 = 0.45.
            double t = Math.clamp(
                (world.getGameTime() - receivedAt + partial) / 5.0D, 0.0D, 1.0D);
            return fromCoverage + (to - fromCoverage) * t;
        }

        /** Progress from collapseAt to detonateAt, from 0 to 1. */
        public float collapse(float partial) {
            // A negative collapseAt means no collapse is under way.
            if (snapshot.collapseAt() < 0L) return 0.0F;
            // With collapseAt 100, detonateAt 140 and the game time at 120, progress is 20 / 40 =
            // 0.5. The divisor is at least 1, so equal times never divide by zero.
            return Math.clamp((world.getGameTime() - snapshot.collapseAt() + partial)
                / Math.max(1L, snapshot.detonateAt() - snapshot.collapseAt()), 0.0F, 1.0F);
        }

        public ColorState state() {
            // The synced index is held to 0..8 before values() is indexed.
            return ColorState.values()[Math.clamp(snapshot.state(), 0, 8)];
        }
    }

    /**
     * Keyed by entity id; each entry also stores the UUID it was received for.
     */
    private static final Map<Integer, Visual> STATES = new HashMap<>();
    private static ClientLevel world;
    /** Minimum coverage while a carapace is on. */
    private static final double CARAPACE_COVERAGE = 0.86D;
    /** Coverage shown on a statue. */
    private static final double STATUE_COVERAGE = 0.97D;
    /** Coverage per black stage 1 to 3; a pending detonation uses the last. */
    private static final double[] BLACK_COVERAGE = {0.00D, 0.30D, 0.60D, 0.92D};

    public static void receive(ColorSyncPayload p) {
        checkWorld();
        if (world == null || !p.dimension().equals(world.dimension().location())) return;
        Visual old = STATES.get(p.entityId());
        // State zero without gray clears this entity's visual.
        if (p.state() == 0 && !p.gray()) {
            if (old != null && old.snapshot.uuid().equals(p.uuid())) STATES.remove(p.entityId());
            return;
        }
        // Continue visually from the coverage the eye has already seen.
        double from = old != null && old.snapshot.uuid().equals(p.uuid()) ? old.coverage(0.0F) : 0.0D;
        STATES.put(p.entityId(), new Visual(p, from, world.getGameTime()));
    }

    /** An entity whose visual is supplied directly instead of from the synced states. */
    private static net.minecraft.world.entity.Entity standIn;
    private static Visual standInVisual;

    /** Sets the stand-in entity and its visual. */
    public static void standIn(net.minecraft.world.entity.Entity entity, Visual visual) {
        standIn = entity;
        standInVisual = visual;
    }

    public static Visual get(LivingEntity entity) {
        // This entity skips both the map and the level check.
        if (entity == standIn) return standInVisual;
        checkWorld();
        Visual visual = STATES.get(entity.getId());
        // Null when no visual is stored, or when the stored one belongs to another entity with
        // this id.
        return visual != null && visual.snapshot.uuid().equals(entity.getUUID()) ? visual : null;
    }

    public static void remove(net.minecraft.world.entity.Entity entity) {
        Visual old = STATES.get(entity.getId());
        if (old != null && old.snapshot.uuid().equals(entity.getUUID())) {
            STATES.remove(entity.getId());
        }
    }

    public static void tick() {
        checkWorld();
        if (world == null) return;
        long now = world.getGameTime();
        for (Visual visual : STATES.values()) {
            Entity entity = world.getEntity(visual.snapshot.entityId());
            if (!(entity instanceof LivingEntity living) || !entity.getUUID().equals(visual.snapshot.uuid())) {
                continue;
            }
            // True during the last 8 ticks before detonation.
            boolean blackFinal = visual.snapshot.detonateAt() > now
                && visual.snapshot.detonateAt() - now <= 8L;
            // The modulo test staggers bursts across entities, about one every six ticks each, so
            // an 8-tick window gives one or two splashes.
            if (blackFinal && now % 6L == entity.getId() % 6) {
                PaintParticles.splash(new SplashPayload(world.dimension().location(),
                    entity.getX(), entity.getY() + entity.getBbHeight() * 0.5D, entity.getZ(),
                    entity.getBbWidth(), entity.getBbHeight(), ColorState.BLACK.rgb, 2, 6));
            }
        }
        // Drop expired visuals and those whose entity changed or was removed.
        STATES.entrySet().removeIf(entry -> {
            ColorSyncPayload p = entry.getValue().snapshot;
            Entity entity = world.getEntity(entry.getKey());
            // A detonated visual is kept for 20 ticks after detonateAt; the rest go at expiresAt.
            // An entity that is not loaded does not by itself remove the entry.
            return (p.detonateAt() > 0 ? now > p.detonateAt() + 20L : now >= p.expiresAt())
                || (entity != null && (!entity.getUUID().equals(p.uuid()) || entity.isRemoved()));
        });
    }

    /**
     * The entity map is emptied when the client level object changes, including when it becomes
     * null.
     */
    private static void checkWorld() {
        ClientLevel current = Minecraft.getInstance().level;
        if (world != current) {
            STATES.clear();
            world = current;
        }
    }

    private ClientPaintState() {}
}
