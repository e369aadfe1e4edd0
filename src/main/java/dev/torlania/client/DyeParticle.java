package dev.torlania.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

/**
 * One paint mote: born at {@link #ALPHA} opacity, held there for most of its life, then fading
 * over the final two-fifths. Two kinds, chosen by {@link #flat}:
 *
 * <ul>
 *   <li><strong>Rising</strong> — a camera-facing sprite drifting slowly upward.</li>
 *   <li><strong>Flat</strong> — a horizontal card with no vertical motion, turned to this
 *       particle's own random yaw and drawn from above and below.</li>
 * </ul>
 *
 * Both grow from a quarter to half of their size over the first third of their life.
 */
public final class DyeParticle extends TextureSheetParticle {

  /** Translucent opacity held over most of a life. */
  private static final float ALPHA = 0.55F;

  /**
   * Shared by every particle and set only when a Provider is built. Until then it is null, new
   * particles get no sprite, and ready() reports false.
   */
  private static SpriteSet sprites;

  private final boolean flat;
  private final float size;
  private final float turn;

  public DyeParticle(
      ClientLevel level, double x, double y, double z, int rgb, boolean scattered, int life,
      float size) {
    super(level, x, y, z);
    this.flat = scattered;
    this.size = size;
    this.lifetime = life;
    // Unpacks 0xRRGGBB into 0–1 channels. Any bits above the low 24 are ignored.
    setColor(((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F);
    this.hasPhysics = false;
    this.gravity = 0.0F;
    // Velocity is multiplied by this every tick, so the horizontal jitter dies away within a few
    // dozen ticks.
    this.friction = 0.92F;
    this.xd = (this.random.nextDouble() - 0.5D) * 0.01D;
    this.zd = (this.random.nextDouble() - 0.5D) * 0.01D;
    // A flat mote stays level; a rising one gets a small random upward drift.
    this.yd = scattered ? 0.0D : 0.004D + this.random.nextDouble() * 0.006D;
    // Yaw in radians, 0 to 2π. Only flat motes use it.
    this.turn = this.random.nextFloat() * Mth.TWO_PI;
    // Starts at a quarter of the full size; tick() grows it.
    this.quadSize = size * 0.25F;
    this.setAlpha(ALPHA);
    if (sprites != null) {
      this.pickSprite(sprites);
    }
  }

  @Override
  public void tick() {
    super.tick();
    if (!this.isAlive()) {
      return;
    }
    if (!this.flat) {
      // Friction would otherwise shrink the rise toward zero. This floor keeps a rising mote
      // climbing at least 0.002 per tick.
      this.yd = Math.max(this.yd, 0.002D);
    }
    // An expired particle has already returned above, so this stays within 0–1.
    float progress = this.age / (float) this.lifetime;
    // Grows from 0.25 to 0.5 of size by a third of life, then holds. Progress 1/6 gives 0.375 ×
    // size.
    this.quadSize = this.size * (0.25F + 0.25F * Math.min(1.0F, progress * 3.0F));
    // Hold opaque through the middle of life, fade across the last two-fifths.
    float fade = progress < 0.6F ? 1.0F : (1.0F - progress) / 0.4F;
    // At progress 0.8, fade is 0.5 and alpha is 0.275.
    this.setAlpha(ALPHA * fade);
  }

  @Override
  public void render(VertexConsumer builder, Camera camera, float tickDelta) {
    if (!this.flat) {
      super.render(builder, camera, tickDelta);
      return;
    }
    // One horizontal quad, drawn facing up and facing down so it is visible from either side.
    this.renderRotatedQuad(
        builder, camera, new Quaternionf().rotationX(-Mth.HALF_PI).rotateZ(this.turn), tickDelta);
    this.renderRotatedQuad(
        builder, camera, new Quaternionf().rotationX(Mth.HALF_PI).rotateZ(this.turn), tickDelta);
  }

  public ParticleRenderType getRenderType() {
    // The translucent sheet is what lets the alpha fade show.
    return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
  }

  public static boolean ready() {
    return sprites != null;
  }

  public static final class Provider implements ParticleProvider<SimpleParticleType> {

    public Provider(SpriteSet sprites) {
      // Each construction replaces the shared sprite set, so the last provider built wins.
      DyeParticle.sprites = sprites;
    }

    @Override
    public Particle createParticle(
        SimpleParticleType type, ClientLevel level, double x, double y, double z,
        double dx, double dy, double dz) {
      // The given velocity is ignored; the particle picks its own drift.
      return new DyeParticle(level, x, y, z, 0xD4DAE8, false, 100, 1.0F);
    }
  }
}
