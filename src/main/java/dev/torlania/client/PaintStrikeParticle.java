/*
 * Draws a flat, full-bright paint streak that is laid along a direction carried in its options
 * instead of facing the camera. The constructor turns that direction into four fixed corner
 * offsets in the plane of the direction and a perpendicular axis. render scales these corners by
 * the quad size each frame, and the first tick uses the same corners to scatter falling dust along
 * a curve. The particle never moves and lasts a few ticks while its sprite advances with age.
 */
package dev.torlania.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.torlania.network.PaintStrikeOptions;
import dev.torlania.spell.PaintStrikeSpell;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** A short-lived flat paint streak laid along the strike direction, shedding dust on its first tick. */
public final class PaintStrikeParticle extends TextureSheetParticle {
	private final SpriteSet sprites;
	private final boolean mirror;
	private final int rgb;
	/**
	 * Unit-scale offsets from the centre, kept in sample order and multiplied by the quad size
	 * before use.
	 */
	private final Vector3f[] corners;

	PaintStrikeParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites, PaintStrikeOptions options) {
		super(level, x, y, z, 0.0, 0.0, 0.0);
		// The streak stays where it spawned, because its velocity is zeroed and tick never moves
		// it.
		xd = yd = zd = 0.0;
		this.sprites = sprites;
		lifetime = 5;
		gravity = 0.0F;
		friction = 1.0F;
		quadSize = options.scale() * PaintStrikeSpell.RADIUS;
		mirror = options.mirror();
		rgb = options.rgb();
		setColor(((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F);
		Vec3 raw = new Vec3(options.x(), options.y(), options.z());
		// A near-zero direction falls back to +Z, so normalize never works on an almost empty
		// vector.
		Vec3 fwd = (raw.lengthSqr() < 1.0E-6 ? new Vec3(0.0, 0.0, 1.0) : raw).normalize();
		// A near-vertical direction uses X as the helper axis, because crossing two almost
		// parallel vectors would give nearly zero.
		Vec3 up = Math.abs(fwd.y) > 0.999 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
		Vec3 right = fwd.cross(up).normalize();
		// Corners of a unit square in the plane spanned by the forward and right axes.
		float[][] sample = {{-1.0F, -1.0F}, {-1.0F, 1.0F}, {1.0F, 1.0F}, {1.0F, -1.0F}};
		corners = new Vector3f[4];
		for (int i = 0; i < 4; i++) {
			// Corner i is sample[i][0] times forward plus sample[i][1] times right.
			Vec3 o = fwd.scale(sample[i][0]).add(right.scale(sample[i][1]));
			corners[i] = new Vector3f((float) o.x, (float) o.y, (float) o.z);
		}
	}

	@Override
	public void tick() {
		// Dust is shed once, before the age counter moves past 0.
		if (age == 0) drops();
		// The age is compared before it is incremented, so ages 0 to 5 pick a sprite and the tick
		// that finds age 6 removes the particle.
		if (age++ > lifetime) remove();
		else setSpriteFromAge(sprites);
	}

	/** Scatters dust along a cubic Bezier curve through the corners. */
	private void drops() {
		DustParticleOptions dust = new DustParticleOptions(new Vector3f(
				((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F), 1.2F);
		// The loop skips the first and last sample and makes count - 2 dust particles; quadSize
		// 1.5 gives count 12 and ten particles at t = 1/12 to 10/12, and a count of 2 or less
		// makes none.
		int count = (int) (8 * quadSize);
		for (int i = 1; i < count - 1; i++) {
			float t = (float) i / count;
			float u = 1.0F - t;
			// The curve runs from corners[1] at t = 0 to corners[0] at t = 1, with corners[2] and
			// corners[3] as control points, and is scaled to three quarters of the streak's size.
			Vector3f spine = new Vector3f(corners[1]).mul(u * u * u)
					.add(new Vector3f(corners[2]).mul(3.0F * u * u * t))
					.add(new Vector3f(corners[3]).mul(3.0F * u * t * t))
					.add(new Vector3f(corners[0]).mul(t * t * t))
					.mul(quadSize * 0.75F);
			// Adds random jitter of up to 0.25 horizontally and 0.15 vertically, plus a slight
			// downward speed.
			level.addParticle(dust,
					x + spine.x + (random.nextDouble() - 0.5) * 0.5,
					y + spine.y + (random.nextDouble() - 0.5) * 0.3,
					z + spine.z + (random.nextDouble() - 0.5) * 0.5,
					0.0, -0.05, 0.0);
		}
	}

	@Override
	public void render(VertexConsumer buffer, Camera camera, float partial) {
		// The texture is drawn upside down unless mirror is set.
		boolean flip = !mirror;
		Vec3 eye = camera.getPosition();
		// The position is interpolated between the previous and current tick and made relative to
		// the camera.
		float ox = (float) (Mth.lerp(partial, xo, x) - eye.x);
		float oy = (float) (Mth.lerp(partial, yo, y) - eye.y);
		float oz = (float) (Mth.lerp(partial, zo, z) - eye.z);
		Vector3f[] v = new Vector3f[4];
		for (int i = 0; i < 4; i++) {
			v[i] = new Vector3f(corners[i]).mul(getQuadSize(partial)).add(ox, oy, oz);
		}
		int light = getLightColor(partial);
		float u0 = getU0();
		float u1 = getU1();
		float vTop = flip ? getV0() : getV1();
		float vBot = flip ? getV1() : getV0();
		// Each quad is emitted twice with reversed winding so the streak shows from both sides.
		corner(buffer, v[0], u1, vTop, light);
		corner(buffer, v[1], u1, vBot, light);
		corner(buffer, v[2], u0, vBot, light);
		corner(buffer, v[3], u0, vTop, light);
		corner(buffer, v[3], u0, vTop, light);
		corner(buffer, v[2], u0, vBot, light);
		corner(buffer, v[1], u1, vBot, light);
		corner(buffer, v[0], u1, vTop, light);
	}

	private void corner(VertexConsumer buffer, Vector3f p, float u, float v, int light) {
		buffer.addVertex(p.x, p.y, p.z).setUv(u, v).setColor(rCol, gCol, bCol, alpha).setLight(light);
	}

	@Override
	public ParticleRenderType getRenderType() {
		return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
	}

	@Override
	protected int getLightColor(float partial) {
		// Ignores world light so the paint colour looks the same in the dark.
		return LightTexture.FULL_BRIGHT;
	}

	public static final class Provider implements ParticleProvider<PaintStrikeOptions> {
		private final SpriteSet sprites;

		public Provider(SpriteSet sprites) {
			this.sprites = sprites;
		}

		@Override
		public Particle createParticle(PaintStrikeOptions options, ClientLevel level, double x, double y, double z,
				double vx, double vy, double vz) {
			PaintStrikeParticle particle = new PaintStrikeParticle(level, x, y, z, sprites, options);
			// Sets the first sprite now, because tick only assigns one after it runs.
			particle.setSpriteFromAge(sprites);
			return particle;
		}
	}
}
