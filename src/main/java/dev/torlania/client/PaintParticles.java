/*
 * Spawns client-side paint droplets for projectile trails, boss attacks and splashes sent by the
 * server. Each public method works out positions and velocities from its entity or payload and
 * passes every droplet to drop. drop skips the spawn when no level is loaded, DropletParticle is
 * not ready, the budget in PaintConfig is spent, or the point lies over 64 blocks from the camera.
 * The shared counter used is cleared only by resetBudget, so resetBudget has to be called each
 * tick for the limit to apply per tick. Droplets take their colour's base palette tone, and only
 * some of them carry a colour state for staining.
 */
package dev.torlania.client;

import dev.torlania.core.ColorState;
import dev.torlania.entity.BlackRain;
import dev.torlania.entity.ColorfulAmalgam;
import dev.torlania.entity.CrushingMaw;
import dev.torlania.entity.DespairBolt;
import dev.torlania.entity.PaintArc;
import dev.torlania.entity.PaintBolt;
import dev.torlania.entity.PaintSpray;
import dev.torlania.entity.PortraitEntity;
import dev.torlania.network.SplashPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Client-side paint droplets for projectile trails, boss effects and splashes,
 *  limited by a per-tick budget. */
public final class PaintParticles {

    /**
     * Droplets added since the last resetBudget; it goes up only when a droplet is actually handed
     * to the particle engine.
     */
    private static int used;

    public static void resetBudget() {
        used = 0;
    }

    /**
     * Shorthand for the common case: a droplet stains unless it converges, and gravity is left at
     * full scale.
     */
    private static void drop(Vec3 at, Vec3 velocity, int tone, Vec3 converge) {
        drop(at, velocity, tone, converge, converge == null, 1f);
    }

    /** {@code stains} decides whether the droplet carries the colour state
     *  matching its tone; {@code converge}, when set, is a point the droplet
     *  heads for. */
    private static void drop(Vec3 at, Vec3 velocity, int tone, Vec3 converge, boolean stains, float gravityScale) {
        Minecraft minecraft = Minecraft.getInstance();
        // A budget of 0 rejects every droplet, because used starts at 0.
        if (minecraft.level == null || !DropletParticle.ready() || used >= PaintConfig.PARTICLE_BUDGET.get()) {
            return;
        }
        // The distance test compares squared values; droplets skipped here or above do not count
        // against the budget.
        if (minecraft.gameRenderer.getMainCamera().getPosition().distanceToSqr(at) > 64 * 64) {
            return; // more than 64 blocks from the camera
        }
        used++;
        // A tone that matches a colour state becomes its base palette tone. A staining droplet
        // whose tone matches no state still gets null as its state.
        minecraft.particleEngine.add(new DropletParticle(minecraft.level, at, velocity,
                PaintPalette.base(tone), converge, stains ? PaintPalette.state(tone) : null, gravityScale));
    }

    public static void trail(PaintBolt bolt) {
        int rgb = bolt.state().rgb;
        Vec3 velocity = bolt.getDeltaMovement();
        RandomSource random = bolt.level().random;
        float scale = bolt.scale();
        // The count is 3 per unit of scale, rounded and held to 1..24; for example, scale 0.4
        // rounds 1.2 to 1, and scale 2.5 gives 8.
        for (int i = 0, count = Math.clamp(Math.round(3 * scale), 1, 24); i < count; i++) {
            // The distance back along the heading grows by 0.4 blocks per tick up to 1.25, times
            // scale, so on tick 1 droplets spread over at most 0.4 blocks.
            double back = random.nextDouble() * Math.min(1.25, bolt.tickCount * 0.4) * scale;
            Vec3 jitter = new Vec3((random.nextDouble() - 0.5) * 0.22,
                    (random.nextDouble() - 0.5) * 0.16,
                    (random.nextDouble() - 0.5) * 0.22).scale(scale);
            // Droplets start at mid-height behind the bolt with jitter, and move at 8–18% of the
            // bolt's velocity plus 35% of their jitter.
            drop(bolt.position()
                            .add(0, bolt.getBbHeight() * 0.5, 0)
                            .subtract(velocity.normalize().scale(back))
                            .add(jitter),
                    velocity.scale(0.08 + random.nextDouble() * 0.1).add(jitter.scale(0.35)),
                    rgb, null);
        }
    }

    /** Paint droplets plus block dust from the ground under both sides of a
     *  freshly spawned maw. */
    public static void maw(CrushingMaw maw) {
        // Only the first 8 ticks of a maw make effects; ticks 0 and 1 use 10 samples per side,
        // later ticks use 4.
        if (maw.tickCount > 8) {
            return;
        }
        Level level = maw.level();
        RandomSource random = level.random;
        Vec3 ahead = Vec3.directionFromRotation(0, maw.getYRot());
        // ahead turned 90 degrees in the horizontal plane; side -1 and +1 put the samples on
        // opposite sides.
        Vec3 lip = new Vec3(-ahead.z, 0, ahead.x);
        double depth = CrushingMawRenderer.deep(maw);
        double reach = CrushingMawRenderer.apart(maw, maw.tickCount);
        int rgb = maw.look().rgb;
        int count = maw.tickCount <= 1 ? 10 : 4;
        for (int side = -1; side <= 1; side += 2) {
            for (int i = 0; i < count; i++) {
                // Each sample lies within depth ahead of or behind the maw, and reach to reach+0.3
                // blocks to one side, with both values taken from CrushingMawRenderer for this
                // tick.
                Vec3 where = maw.position()
                        .add(ahead.scale((random.nextDouble() * 2 - 1) * depth))
                        .add(lip.scale(side * (reach + random.nextDouble() * 0.3)));
                Vec3 flung = lip.scale(side * (0.05 + random.nextDouble() * 0.12))
                        .add(0, 0.25 + random.nextDouble() * 0.3, 0);
                // Paint uses every other sample, so 5 or 2 droplets per side, while block dust is
                // tried at every sample.
                if (i % 2 == 0) {
                    drop(where.add(0, 0.1, 0), flung, rgb, null);
                }
                // Dust copies the block 0.3 below the sample, skips air and invisible render
                // shapes, and flies 20% faster than the droplets.
                BlockPos under = BlockPos.containing(where.x, where.y - 0.3, where.z);
                BlockState floor = level.getBlockState(under);
                if (!floor.isAir() && floor.getRenderShape() != RenderShape.INVISIBLE) {
                    level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, floor),
                            where.x, where.y + 0.1, where.z,
                            flung.x * 1.2, flung.y * 1.2, flung.z * 1.2);
                }
            }
        }
    }

    /** One droplet per spiral arm, at the arm's tail point in the renderer's
     *  frame. */
    public static void spiral(DespairBolt bolt) {
        Vec3[] frame = DespairBoltRenderer.frame(bolt);
        // Without a frame from the renderer there is no orientation, so nothing spawns.
        if (frame == null) {
            return;
        }
        int rgb = bolt.look().rgb;
        // Partial tick 0 and the last link index give each arm's tail as the renderer computes it
        // at this tick.
        float spin = DespairBoltRenderer.spin(bolt, 0);
        Vec3 at = bolt.position().add(0, bolt.getBbHeight() * 0.5, 0);
        RandomSource random = bolt.level().random;
        for (int arm = 0; arm < DespairBoltRenderer.ARMS; arm++) {
            Vec3 tail = DespairBoltRenderer.link(frame[0], frame[1], frame[2], arm, DespairBoltRenderer.LINKS, spin);
            // Removing the component of tail along frame[0] leaves the outward direction of the
            // arm; round is perpendicular to both.
            Vec3 onward = tail.subtract(frame[0].scale(tail.dot(frame[0]))).normalize();
            Vec3 round = frame[0].cross(onward);
            // Velocity is 15% of the bolt's motion, plus 0.06 along round and an outward push of
            // 0.03–0.06 along onward.
            drop(at.add(tail),
                    bolt.getDeltaMovement().scale(0.15).add(round.scale(0.06))
                            .add(onward.scale(0.03 + random.nextDouble() * 0.03)),
                    rgb, null);
        }
    }

    public static void trailArc(PaintArc arc) {
        int rgb = arc.state().rgb;
        Vec3 velocity = arc.getDeltaMovement();
        Vec3 forward = velocity.normalize();
        // When the heading is nearly vertical, world X stands in for Y, since crossing two nearly
        // parallel vectors gives almost zero.
        Vec3 side = forward.cross(Math.abs(forward.y) > 0.9
                ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize();
        RandomSource random = arc.level().random;
        for (int i = 0; i < 6; i++) {
            // Uniform across the arc, from -HALF_WIDTH to HALF_WIDTH.
            double across = (random.nextDouble() * 2 - 1) * PaintArcRenderer.HALF_WIDTH;
            Vec3 jitter = new Vec3((random.nextDouble() - 0.5) * 0.2,
                    (random.nextDouble() - 0.5) * 0.16,
                    (random.nextDouble() - 0.5) * 0.2);
            // Each droplet sits forward by PaintArcRenderer.sweep at its offset, minus up to half
            // a block, so the six droplets follow the arc's shape.
            drop(arc.position()
                            .add(0, arc.getBbHeight() * 0.5, 0)
                            .add(side.scale(across))
                            .add(forward.scale(PaintArcRenderer.sweep(across) - random.nextDouble() * 0.5))
                            .add(jitter),
                    velocity.scale(0.08 + random.nextDouble() * 0.1).add(jitter.scale(0.35)),
                    rgb, null);
        }
    }

    /** Droplets fanning out in a cone from just below the owner's eyes along
     *  the look direction. */
    public static void spray(PaintSpray burst) {
        Entity caster = burst.getOwner();
        // Without an owner there is no eye position or look direction to aim from.
        if (caster == null) {
            return;
        }
        int rgb = burst.state().rgb;
        Vec3 front = caster.getLookAngle().normalize();
        Vec3 mouth = caster.getEyePosition().subtract(0, 0.22, 0).add(front.scale(0.7));
        float range = burst.area();
        // Half-width of the cone at distance range: with 30 degrees and range 4, tan(30°)×4 ≈
        // 2.31.
        double flare = Math.tan(Math.toRadians(PaintSpray.SPREAD_DEGREES)) * range;
        RandomSource random = burst.level().random;
        for (int i = 0; i < 8; i++) {
            // A random offset in a cube of side 2×flare; 35% of it shifts the start, and all of it
            // bends the direction before it is renormalized.
            Vec3 wander = new Vec3(random.nextDouble() * 2 - 1, random.nextDouble() * 2 - 1, random.nextDouble() * 2 - 1)
                    .scale(flare);
            // Speed is 0.6–0.95 × range, every third droplet stains, and gravity is scaled to
            // 0.35.
            drop(mouth.add(wander.scale(0.35)),
                    front.add(wander).normalize().scale((0.6 + random.nextDouble() * 0.35) * range),
                    rgb, null, i % 3 == 0, 0.35f);
        }
    }

    /** Black drops falling from just below the cloud, 4 to 40 per call
     *  depending on the radius. */
    public static void rain(BlackRain storm) {
        float reach = storm.getRadius();
        double sky = storm.cloudY();
        RandomSource random = storm.level().random;
        // The count is radius²/4 held to 4..40; for example, radius 6 gives 9, and radius 20 gives
        // 100, cut to 40.
        int count = Math.clamp((int) (reach * reach * 0.25f), 4, 40);
        for (int i = 0; i < count; i++) {
            double heading = random.nextDouble() * Math.PI * 2;
            double rim = reach * Math.sqrt(random.nextDouble()); // disc-uniform, not edge-clumped
            // Drops start 1 to 2.5 blocks below cloudY and fall at 0.5–0.75 per tick; every fourth
            // one stains.
            drop(new Vec3(storm.getX() + Math.cos(heading) * rim,
                            sky - 1 - random.nextDouble() * 1.5,
                            storm.getZ() + Math.sin(heading) * rim),
                    new Vec3(0, -0.5 - random.nextDouble() * 0.25, 0),
                    ColorState.BLACK.rgb, null, i % 4 == 0, 1f);
        }
    }

    public static void chain(PortraitEntity portrait) {
        // Chain points from PortraitRenderer are relative to the portrait, so its position is
        // added below; the tint is the portrait's paint state, or white when it has none.
        Vec3[] chain = PortraitRenderer.chain(portrait, 1);
        if (chain == null) {
            return;
        }
        ClientPaintState.Visual tint = ClientPaintState.get(portrait);
        int rgb = tint != null && tint.state() != ColorState.NONE ? tint.state().rgb : ColorState.WHITE.rgb;
        RandomSource random = portrait.level().random;
        double span = chain[0].distanceTo(chain[chain.length - 1]);
        double mean = Math.max(0.5, span * 0.25); // about one drop per four blocks of chain
        // The bound is the whole part of mean, plus one with chance equal to its fraction; for
        // example, span 10 gives mean 2.5, so 2 or 3 drops, and short chains with mean 0.5 give 0
        // or 1.
        for (int i = 0; i < (int) mean + (random.nextDouble() < mean % 1 ? 1 : 0); i++) {
            double u = random.nextDouble() * (chain.length - 1);
            // Capping at length-2 keeps seg+1 inside the array, and u-seg is the fraction along
            // that segment.
            int seg = Math.min(chain.length - 2, (int) u);
            Vec3 at = (chain[seg].lerp(chain[seg + 1], u - seg)).add(portrait.position());
            drop(at.add((random.nextDouble() - 0.5) * 0.2, -0.2, (random.nextDouble() - 0.5) * 0.2),
                    new Vec3((random.nextDouble() - 0.5) * 0.03, -0.05 - random.nextDouble() * 0.1,
                            (random.nextDouble() - 0.5) * 0.03),
                    rgb, null, random.nextInt(3) == 0, 1f);
        }
    }

    /** Paint dripping from the amalgam while it moves: the current phase's
     *  paint, or a random primary colour when the phase has none. */
    public static void amalgam(ColorfulAmalgam amalgam) {
        // Drips only while alive and after moving at least 0.02 blocks horizontally since the last
        // tick.
        if (!amalgam.isAlive() || Math.hypot(amalgam.getX() - amalgam.xo, amalgam.getZ() - amalgam.zo) < 0.02) {
            return;
        }
        RandomSource random = amalgam.level().random;
        ColorState paint = amalgam.phase().paint();
        double body = amalgam.getBbWidth() * 0.5;
        for (int i = 0; i < 2; i++) {
            // With no phase paint, 1 << nextInt(3) picks ordinal 1, 2 or 4 for each droplet.
            int rgb = (paint != null ? paint : ColorState.values()[1 << random.nextInt(3)]).rgb;
            // Droplets start within half the body width of the centre and from 0.6 blocks up to
            // half the height above that, then sink at 0.04–0.12 per tick.
            drop(amalgam.position().add((random.nextDouble() * 2 - 1) * body,
                            0.6 + random.nextDouble() * amalgam.getBbHeight() * 0.5,
                            (random.nextDouble() * 2 - 1) * body),
                    new Vec3((random.nextDouble() - 0.5) * 0.04, -0.04 - random.nextDouble() * 0.08,
                            (random.nextDouble() - 0.5) * 0.04),
                    rgb, null, random.nextInt(3) == 0, 1f);
        }
    }

    /** A ring of droplets for a splash sent by the server, shaped by the
     *  payload's mode. */
    public static void splash(SplashPayload splash) {
        ClientLevel level = Minecraft.getInstance().level;
        // Splashes from another dimension are ignored.
        if (level == null || !splash.dimension().equals(level.dimension().location())) {
            return;
        }
        Vec3 centre = new Vec3(splash.x(), splash.y(), splash.z());
        RandomSource random = level.random;
        // At most 32 droplets.
        for (int i = 0, total = Math.min(32, splash.count()); i < total; i++) {
            // Evenly spaced around the circle, with a little jitter.
            double heading = i * Math.PI * 2 / Math.max(1, total) + random.nextDouble() * 0.4;
            // The vertical part is (r−0.3)×0.6, so it ranges from -0.18 to 0.42, mostly upward.
            Vec3 outward = new Vec3(Math.cos(heading), (random.nextDouble() - 0.3) * 0.6, Math.sin(heading));
            Vec3 from = centre;
            Vec3 to = null; // when set, droplets converge on this point
            if (splash.mode() == 2) { // start around the edge and converge on the centre
                // Start radius is width×0.55+0.15; for example, width 2 puts droplets 1.25 blocks
                // out, scattered over the splash height.
                from = centre.add(Math.cos(heading) * (splash.width() * 0.55 + 0.15),
                        (random.nextDouble() - 0.5) * splash.height(),
                        Math.sin(heading) * (splash.width() * 0.55 + 0.15));
                to = centre;
            } else if (splash.mode() == 1) { // start pushed outward from the centre
                from = centre.add(outward.scale(splash.width() * 0.6));
            }
            int rgb = splash.rgb();
            if (rgb == ColorState.WHITE.rgb && i % 9 == 0) {
                // % binds tighter than <<, so droplets 0, 9, 18 and 27 take ordinals 1, 2, 4 and
                // 1.
                rgb = ColorState.values()[1 << (i / 9) % 3].rgb; // white splashes mix in primary colours
            }
            // Base speed is 0.48 for mode 3, 0.32 for mode 1 and 0.19 otherwise, times 0.65–1.35.
            double speed = (splash.mode() == 3 ? 0.48 : splash.mode() == 1 ? 0.32 : 0.19)
                    * (0.65 + random.nextDouble() * 0.7);
            // Mode 0 adds 0.18 upward, mode 2 adds nothing, others 0.1. Mode 2 droplets have a
            // target, so the short drop makes them non-staining, while the others stain.
            drop(from, outward.scale(speed)
                            .add(0, splash.mode() == 2 ? 0 : splash.mode() == 0 ? 0.18 : 0.1, 0),
                    rgb, to);
        }
    }

    private PaintParticles() {
    }
}
