package dev.torlania.client;

import dev.torlania.core.ColorState;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.phys.Vec3;

/**
 * One drop of paint: either flying in toward a centre, or falling loose and
 * splatting where it lands.
 */
public final class DropletParticle extends TextureSheetParticle {
    /** Frames in the droplet's sprite sheet. */
    private static final int FRAMES = 6;

    /** Frames shown while a loose drop falls; the landed puddle comes right after them. */
    private static final int FLIGHT_FRAMES = 4;

    /** How long the puddle takes to sink in before it is gone. */
    private static final int PUDDLE_SHRINK_TICKS = 6;

    /** Set by the {@link Provider}; null until then. */
    private static SpriteSet sprites;

    /** Where it flies to. Null for a loose droplet, which falls and splats instead. */
    @Nullable
    private final Vec3 center;

    /** Where it started, for the flight toward the centre. */
    private final Vec3 start;

    /**
     * Tick it landed on, or -1 while it is still falling; it is only set once, when it first
     * touches the ground.
     */
    private int landedAt = -1;

    /** Whether a wall that stopped it sideways has already left a stain before landing. */
    private boolean smeared;

    /** The paint it stains with; null when it leaves no stain. */
    @Nullable
    private final ColorState paint;

    /**
     * @param center null for a loose droplet, which falls and splats instead of
     *               heading anywhere
     */
    public DropletParticle(ClientLevel level, Vec3 from, Vec3 velocity, int rgb, @Nullable Vec3 center, @Nullable ColorState paint) {
        // A loose droplet falls with a gravity of 1 unless a weight is given.
        this(level, from, velocity, rgb, center, paint, 1);
    }

    /**
     * @param weight the gravity a loose droplet falls with; ignored when it
     *               flies toward a centre
     */
    public DropletParticle(ClientLevel level, Vec3 from, Vec3 velocity, int rgb, @Nullable Vec3 center,
                           @Nullable ColorState paint, float weight) {
        super(level, from.x, from.y, from.z, velocity.x, velocity.y, velocity.z);
        this.center = center;
        this.start = from;
        this.paint = paint;
        // The base constructor scatters the velocity it is handed, so the exact velocity is set
        // again here.
        this.xd = velocity.x;
        this.yd = velocity.y;
        this.zd = velocity.z;

        // Splits 0xRRGGBB into 0–1 channels; 0x3366FF gives 0.2, 0.4 and 1.0.
        setColor(((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F);

        this.quadSize = 0.17F + this.random.nextFloat() * 0.05F;
        // A loose drop lives 16 to 24 ticks unless it lands; a flying one always takes exactly 10.
        this.lifetime = center == null ? 16 + this.random.nextInt(9) : 10;
        this.gravity = center == null ? weight : 0.0F;
        this.friction = 0.96F;
        // Only a loose drop collides with blocks; a flying one passes through them on its way to
        // the centre.
        this.hasPhysics = center == null;

        frame(center == null ? 0 : 1);
    }

    /** Shows the given frame of the sprite sheet, once the sprites are known. */
    private void frame(int index) {
        if (sprites != null) {
            // Passing FRAMES - 1 as the lifetime makes the index pick that frame directly on a
            // six-sprite sheet; the clamp keeps out-of-range indices on the first or last frame.
            setSprite(sprites.get(Math.clamp(index, 0, FRAMES - 1), FRAMES - 1));
        }
    }

    @Override
    public void tick() {
        if (center != null) {
            // Flying to a centre: the position is set directly rather than integrated.
            this.xo = this.x;
            this.yo = this.y;
            this.zo = this.z;
            if (++this.age >= this.lifetime) {
                remove();
            } else {
                double t = (double) this.age / this.lifetime;
                // Eases in: slow at the start, fast at the end.
                Vec3 point = start.lerp(center, t * t);
                setPos(point.x, point.y, point.z);
                // With a lifetime of 10 this runs through frames 1 to 3; age 9 gives 1 + 27 / 10 =
                // 3.
                frame(1 + this.age * (FLIGHT_FRAMES - 1) / this.lifetime);
            }
        } else if (this.landedAt < 0) {
            // Sampled before the step, since a collision zeroes the velocity.
            boolean sideways = this.xd * this.xd + this.zd * this.zd > 1.0E-4;
            boolean movingX = this.xd != 0, movingZ = this.zd != 0;
            super.tick();
            // The base tick removes a drop that reaches its lifetime in the air, so it vanishes
            // without a stain.
            if (!isAlive()) {
                return;
            }
            if (this.onGround) {
                this.landedAt = this.age;
                // The puddle stays another 30 to 60 ticks.
                this.lifetime = this.age + 30 + this.random.nextInt(31);
                // Landing stops the drop where it is.
                this.zd = this.yd = this.xd = 0;
                this.gravity = 0;
                frame(FLIGHT_FRAMES);
                stain();
            } else {
                // Age stays below the lifetime, so the airborne frame runs 0 to 3 and never
                // reaches the puddle frame.
                frame(this.age * FLIGHT_FRAMES / this.lifetime);
                // A wall stopped it sideways before it landed: leave one stain there too.
                if (sideways && !this.smeared && (movingX && this.xd == 0 || movingZ && this.zd == 0)) {
                    this.smeared = true;
                    stain();
                }
            }
        } else {
            // Landed: it stays put until its lifetime runs out.
            this.xo = this.x;
            this.yo = this.y;
            this.zo = this.z;
            if (++this.age >= this.lifetime) {
                remove();
            } else if (this.lifetime - this.age <= PUDDLE_SHRINK_TICKS) {
                frame(FRAMES - 1);
            }
        }
    }

    /** Lays the colour down on the blocks around where the drop is. */
    private void stain() {
        if (this.paint != null) {
            BlockPaintClient.stain(new Vec3(this.x, this.y, this.z), this.paint,
                    1.6F + this.random.nextFloat() * 1.8F,
                    this.random.nextInt(256));
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
    }

    /**
     * True once a Provider has been built.
     */
    public static boolean ready() {
        return sprites != null;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        public Provider(SpriteSet sprites) {
            // Static, so every droplet, however created, uses the sprites of the latest Provider.
            DropletParticle.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double dx, double dy, double dz) {
            // Loose, off-white, and leaves no stain.
            return new DropletParticle(level, new Vec3(x, y, z), new Vec3(dx, dy, dz), 0xF7F5ED, null, null);
        }
    }
}
