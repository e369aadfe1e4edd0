package dev.torlania.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.torlania.TorlaNia;
import dev.torlania.core.ColorState;
import dev.torlania.entity.GiantFist;
import dev.torlania.entity.PaintSerpent;
import dev.torlania.entity.PaintWave;
import dev.torlania.entity.PaintedDeity;
import dev.torlania.entity.PaintedFigure;
import dev.torlania.entity.PaintedWyvern;
import dev.torlania.entity.StormMaster;

import java.util.Locale;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * The shared renderer shape for every painted figure, built on a GeckoLib model. A subclass states
 * what is specific to it: where the body sits this frame ({@link #place}) and what is drawn
 * around it ({@link #extras}), which is nothing, for most.
 *
 * <p>Extras are drawn with {@link Sculpt} — textured boxes from the shared paint atlas of the
 * figure's colour.
 */
public abstract class PaintedFigureRenderer<T extends PaintedFigure> extends GeoEntityRenderer<T> {

  /**
   * Indexed by ordinal, so entries follow the enum's declaration order.
   */
  private static final ResourceLocation[] SHEETS = new ResourceLocation[ColorState.values().length];

  static {
    for (ColorState state : ColorState.values()) {
      SHEETS[state.ordinal()] = TorlaNia.id(
          "textures/entity/paint_sculpt_" + state.name().toLowerCase(Locale.ROOT) + ".png");
    }
  }

  /** The shared sculpting atlas, by colour — {@code NONE} uses the white sheet. */
  static ResourceLocation sheet(ColorState colour) {
    return SHEETS[(colour == ColorState.NONE ? ColorState.WHITE : colour).ordinal()];
  }

  /**
   * A figure's model plumbing, from its single resource name: one geometry and one animation set,
   * one skin per paint colour — a {@link ColorState#NONE} figure uses the white skin.
   */
  protected static class FigureModel<T extends PaintedFigure> extends GeoModel<T> {

    protected final String name;
    private final ResourceLocation geometry;
    private final ResourceLocation animations;
    private final ResourceLocation[] skins = new ResourceLocation[ColorState.values().length];

    FigureModel(String name) {
      this.name = name;
      this.geometry = TorlaNia.id("geo/entity/" + name + ".geo.json");
      this.animations = TorlaNia.id("animations/entity/" + name + ".animation.json");
      for (ColorState colour : ColorState.values()) {
        skins[colour.ordinal()] = TorlaNia.id("textures/entity/" + name + "_"
            + (colour == ColorState.NONE ? "white" : colour.name().toLowerCase(Locale.ROOT))
            + ".png");
      }
    }

    @Override
    public ResourceLocation getModelResource(T figure) {
      return geometry;
    }

    @Override
    public ResourceLocation getAnimationResource(T figure) {
      return animations;
    }

    @Override
    public ResourceLocation getTextureResource(T figure) {
      return skins[figure.look().ordinal()];
    }
  }

  protected PaintedFigureRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
    super(context, model);
    // No shadow is drawn under any figure.
    this.shadowRadius = 0.0F;
  }

  @Override
  public boolean shouldRender(T figure, Frustum frustum, double x, double y, double z) {
    // Parts drawn outside the entity's own box would be culled too early without this margin.
    return frustum.isVisible(figure.getBoundingBox().inflate(reach()));
  }

  /** Culling margin: how far the body reaches outside its own box. */
  protected double reach() {
    return 4.0;
  }

  /** Progress 0–1 of the figure's break-up over the last 14 ticks of its lifetime. */
  protected static double end(PaintedFigure figure, float age) {
    // Lifetime 100, age 93 gives (93 − 86) / 14 = 0.5. Zero before the final 14 ticks.
    return Math.clamp((age - (figure.lifetime() - 14)) / 14.0F, 0.0F, 1.0F);
  }

  /** Back-eased 0–1 rise over the given ticks, overshooting slightly before settling at 1. */
  protected static double rise(float age, float ticks) {
    double t = Math.clamp(age / ticks, 0.0F, 1.0F);
    double c = 1.4;
    double k = t - 1.0;
    // t = 0 gives 0 and t = 1 gives 1. At t = 0.8 it is about 1.037, the overshoot.
    return 1.0 + (c + 1.0) * k * k * k + c * k * k;
  }

  /**
   * Where the body sits this frame, applied to the pose before the body is drawn. The pose is
   * restored before {@link #extras} runs.
   */
  protected abstract void place(T figure, float age, PoseStack pose);

  /** Everything around the body. Default: nothing. */
  protected void extras(
      T figure, float age, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
  }

  @Override
  public void render(
      T figure,
      float entityYaw,
      float partialTick,
      PoseStack pose,
      MultiBufferSource buffers,
      int light) {
    float age = figure.tickCount + partialTick;
    // Only the body is moved by place(). Extras are drawn in the entity's own origin frame after
    // the pop.
    pose.pushPose();
    place(figure, age, pose);
    super.render(figure, entityYaw, partialTick, pose, buffers, light);
    pose.popPose();
    extras(figure, age, partialTick, pose, buffers, light);
  }

  /** Turns the body by the entity's own interpolated yaw instead of the supplied body yaw. */
  @Override
  protected void applyRotations(T figure, PoseStack pose, float age, float rotationYaw, float partialTick, float nativeScale) {
    // Uses the entity's yaw, interpolated between ticks, in place of the supplied rotation.
    super.applyRotations(figure, pose, age, Mth.rotLerp(partialTick, figure.yRotO, figure.getYRot()), partialTick, nativeScale);
  }

  /**
   * While {@link #end} runs, each bone breaks loose on its own line — flung outward from the
   * centre, arcing up then down, and shrinking about its pivot — at a moment set by a hash of its
   * name. Before that this is a pass-through to the base renderer.
   */
  @Override
  public void renderRecursively(PoseStack pose, T figure, GeoBone bone, RenderType type, MultiBufferSource buffers, VertexConsumer buffer, boolean glow, float partialTick, int light, int overlay, int colour) {
    double raw = end(figure, figure.tickCount + partialTick);
    if (raw <= 0.0) {
      super.renderRecursively(pose, figure, bone, type, buffers, buffer, glow, partialTick, light, overlay, colour);
      return;
    }
    // Depends only on the bone's name, so each bone keeps the same line and timing every frame.
    double h = (bone.getName().hashCode() & 0xFFFF) / 65535.0;
    // Staggers the bones. A bone with h = 0 runs from raw 0 to about 0.59; one with h = 1 runs
    // from about 0.41 to 1. Every bone has finished by raw = 1.
    double p = Math.clamp(raw * 1.7 - h * 0.7, 0.0, 1.0);
    if (p >= 1.0) {
      // Skipping the call also skips this bone's children, which the base call would have drawn.
      return;
    }
    // Pivots are in model pixels, 16 to a block.
    float px = bone.getPivotX() / 16F;
    float py = bone.getPivotY() / 16F;
    float pz = bone.getPivotZ() / 16F;
    Vec3 away = new Vec3(px, 0.0, pz);
    // A pivot on the vertical axis has no outward direction, so the hash picks a level one
    // instead.
    away = away.lengthSqr() > 1.0E-4 ? away.normalize() : new Vec3(h - 0.5, 0.0, 0.5 - h).normalize();
    double fly = p * (0.5 + h);
    // Children are drawn inside this push, so a child's scatter stacks on top of its parent's.
    pose.pushPose();
    // The vertical arc p·0.5 − 2p² peaks at p = 0.125 and ends 1.5 blocks down.
    pose.translate(away.x * fly, p * 0.5 - p * p * 2.0, away.z * fly);
    float k = (float) (1.0 - p);
    // Translating to the pivot and back makes the shrink happen about the pivot, not the model
    // origin.
    pose.translate(px, py, pz);
    pose.scale(k, k, k);
    pose.translate(-px, -py, -pz);
    super.renderRecursively(pose, figure, bone, type, buffers, buffer, glow, partialTick, light, overlay, colour);
    pose.popPose();
  }

  /**
   * A level frame off a heading: forward, sideways and straight up.
   */
  protected record Frame(Vec3 f, Vec3 s, Vec3 u) {

    static Frame of(float yaw) {
      Vec3 facing = Vec3.directionFromRotation(0.0F, yaw);
      // At yaw 0, f is (0, 0, 1) and s is (−1, 0, 0). s is always level and perpendicular to f.
      return new Frame(facing, new Vec3(-facing.z, 0.0, facing.x), new Vec3(0.0, 1.0, 0.0));
    }

    Vec3 at(double forward, double right, double up) {
      return f.scale(forward).add(s.scale(right)).add(u.scale(up));
    }
  }

  /**
   * Which quadrant of the atlas a face uses: {@link #AUTO} picks one from the face's own normal,
   * the others name it outright.
   */
  protected enum Tone { AUTO, LIGHT, BASE, DARK, GLINT }

  /**
   * The sculpting primitive: oriented boxes in the shared paint atlas. Each face carries an 8×8
   * window of the colour's sheet, picked by {@link Tone} — {@link Tone#AUTO} from the face's own
   * normal: light on top, dark underneath, base on the sides.
   *
   * <p>Given an {@link #end end-blend} above zero, every box scatters outward from
   * {@link #centre} along its own hashed line, arcing and shrinking away as the blend grows.
   */
  protected static final class Sculpt {

    final VertexConsumer out;
    final PoseStack pose;
    final int light;
    final Vec3 centre;
    final double end;
    /**
     * The tone persists across calls until changed, so callers reset it to AUTO after use.
     */
    Tone tone = Tone.AUTO;
    /** How many boxes have scattered so far; each box's place in the drawing order seeds its hash. */
    private int boxes;

    Sculpt(MultiBufferSource buffers, ColorState colour, PoseStack pose, int light, Vec3 centre, double end) {
      // The no-cull type shows each face from both sides whatever order its corners wind in.
      this.out = buffers.getBuffer(RenderType.entityCutoutNoCull(sheet(colour)));
      this.pose = pose;
      this.light = light;
      this.centre = centre;
      this.end = end;
    }

    Sculpt tone(Tone tone) {
      this.tone = tone;
      return this;
    }

    /** One oriented box: centre, half-extent along each local axis (any of them may be zero). */
    Sculpt box(Vec3 c, Vec3 ax, Vec3 ay, Vec3 az) {
      if (end > 0.0) {
        // Scatter: fly outward from the centre, arc up then down, and shrink.
        double h = hash(new Vec3(boxes++, 0.0, 0.0));
        // The same stagger as bone break-up: every box is gone by end = 1.
        double p = Math.clamp(end * 1.7 - h * 0.7, 0.0, 1.0);
        if (p >= 1.0) {
          return this;
        }
        Vec3 away = c.subtract(centre);
        // Keeps only 30% of any upward offset and none of a downward one, so pieces fly mostly
        // sideways.
        away = new Vec3(away.x, Math.max(0.0, away.y) * 0.3, away.z);
        away = away.lengthSqr() > 1.0E-4 ? away.normalize() : new Vec3(h - 0.5, 0.3, 0.5 - h).normalize();
        // Drifts 0.8–1.8 blocks out, and the drop p·0.7 − 2.6p² ends 1.9 blocks down at p = 1.
        c = c.add(away.scale(p * (0.8 + h))).add(0.0, p * 0.7 - p * p * 2.6, 0.0);
        double k = 1.0 - p;
        ax = ax.scale(k);
        ay = ay.scale(k);
        az = az.scale(k);
      }
      // Each face gets its centre on the box surface, its two in-plane half-extents and its
      // outward axis. With a zero half-extent, the two opposite faces coincide.
      face(c.add(ax), az, ay.reverse(), ax);
      face(c.subtract(ax), az, ay.reverse(), ax.reverse());
      face(c.add(ay), ax, az, ay);
      face(c.subtract(ay), ax, az, ay.reverse());
      face(c.add(az), ax, ay.reverse(), az);
      face(c.subtract(az), ax, ay.reverse(), az.reverse());
      return this;
    }

    /** An oriented box with half-extents along the axes of a {@link Frame}. */
    Sculpt part(Frame at, Vec3 cell, double forward, double lateral, double height) {
      return box(cell, at.f.scale(forward), at.s.scale(lateral), at.u.scale(height));
    }

    /** An axis-aligned cube. */
    Sculpt cube(Vec3 c, double half) {
      return box(c, new Vec3(half, 0.0, 0.0), new Vec3(0.0, half, 0.0), new Vec3(0.0, 0.0, half));
    }

    /** A square beam along the segment. */
    Sculpt beam(Vec3 a, Vec3 b, double half) {
      return beam(a, b, half, half);
    }

    /** A beam of half-width {@code lateral} and half-thickness {@code vertical} along the segment. */
    Sculpt beam(Vec3 a, Vec3 b, double lateral, double vertical) {
      Vec3 d = b.subtract(a);
      double length = d.length();
      if (length < 1.0E-4) {
        return this;
      }
      d = d.scale(1.0 / length);
      // The helper axis is switched when the beam is near vertical, so the cross product never
      // shrinks toward zero.
      Vec3 side = d.cross(Math.abs(d.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize();
      Vec3 up = d.cross(side).normalize();
      // Centred on the midpoint, with the half-length along the beam.
      return box(a.add(b).scale(0.5), d.scale(length / 2.0), side.scale(lateral), up.scale(vertical));
    }

    /** A stable 0–1 hash of the quarter-block cell a box sits in — its scatter line and moment. */
    private static double hash(Vec3 c) {
      // Positions are rounded to quarter blocks, so boxes within one cell share a hash.
      double v = Math.sin(Math.round(c.x * 4) * 12.9898 + Math.round(c.y * 4) * 78.233
          + Math.round(c.z * 4) * 37.719) * 43758.5453;
      return v - Math.floor(v);
    }

    private void face(Vec3 centre, Vec3 right, Vec3 down, Vec3 onto) {
      // A zero-thickness axis has no direction, so that face is treated as facing up.
      Vec3 n = onto.lengthSqr() > 1.0E-12 ? onto.normalize() : new Vec3(0.0, 1.0, 0.0);
      Tone tone = this.tone != Tone.AUTO ? this.tone
          : (n.y > 0.55 ? Tone.LIGHT : n.y < -0.55 ? Tone.DARK : Tone.BASE);
      // Quadrant origins in a 16-unit grid: LIGHT (0,0), BASE (8,0), DARK (0,8), GLINT (8,8). Each
      // quadrant is half the texture in each direction.
      int u0 = tone == Tone.BASE || tone == Tone.GLINT ? 8 : 0;
      int v0 = tone == Tone.DARK || tone == Tone.GLINT ? 8 : 0;
      vertex(centre.subtract(right).subtract(down), u0, v0, n);
      vertex(centre.subtract(right).add(down), u0, v0 + 8, n);
      vertex(centre.add(right).add(down), u0 + 8, v0 + 8, n);
      vertex(centre.add(right).subtract(down), u0 + 8, v0, n);
    }

    private void vertex(Vec3 p, int u, int v, Vec3 n) {
      // White vertex colour leaves the atlas colour unchanged.
      out.addVertex(pose.last(), (float) p.x, (float) p.y, (float) p.z)
          .setColor(255, 255, 255, 255)
          .setUv(u / 16F, v / 16F)
          .setOverlay(OverlayTexture.NO_OVERLAY)
          .setLight(light)
          .setNormal(pose.last(), (float) n.x, (float) n.y, (float) n.z);
    }
  }

  public static final class Fist extends PaintedFigureRenderer<GiantFist> {

    public Fist(EntityRendererProvider.Context context) {
      super(context, new FigureModel<>("giant_fist"));
    }

    @Override
    protected double reach() {
      return 16.0;
    }

    /** Scaled to the fist's radius and lifted to its height for this moment. */
    @Override
    protected void place(GiantFist fist, float age, PoseStack pose) {
      // A radius of 2.5 gives scale 1.5.
      float k = (float) (1.5 * fist.radius() / 2.5);
      pose.translate(0.0, GiantFist.height(age), 0.0);
      pose.scale(k, k, k);
    }

    /** A ring of twelve cubes thrown outward between ticks 12 and 22. */
    @Override
    protected void extras(
        GiantFist fist, float age, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
      if (age >= 12.0F && age < 22.0F) {
        Sculpt s = new Sculpt(buffers, fist.look(), pose, light, Vec3.ZERO, end(fist, age));
        double t = (age - 12.0F) / 10.0F;
        for (int i = 0; i < 12; i++) {
          // Twelve cubes at 30° steps.
          double a = i * Math.PI / 6.0;
          double r = fist.radius() * (0.6 + 0.5 * t);
          // Rises then falls to −0.4 at t = 1. The cube half-size shrinks from 0.22 to 0.04.
          s.cube(new Vec3(Math.cos(a) * r, 0.2 + 1.6 * t - 2.2 * t * t, Math.sin(a) * r),
              0.18 * (1.0 - t) + 0.04);
        }
      }
    }
  }

  public static final class Wyvern extends PaintedFigureRenderer<PaintedWyvern> {

    public Wyvern(EntityRendererProvider.Context context) {
      super(context, new FigureModel<>("painted_wyvern"));
    }

    /** Grows to 0.7 scale over the first eight ticks, with a slow bob. */
    @Override
    protected void place(PaintedWyvern wyvern, float age, PoseStack pose) {
      float grow = (float) (Math.min(1.0F, age / 8.0F) * 0.7);
      // A bob of ±0.08 blocks with a period of about 31 ticks.
      pose.translate(0.0, Math.sin(age * 0.2) * 0.08, 0.0);
      pose.scale(grow, grow, grow);
    }
  }

  /**
   * The serpent rises out of the ground over twelve ticks; its three heads track their targets
   * (see {@link SerpentModel}).
   */
  public static final class Serpent extends PaintedFigureRenderer<PaintSerpent> {

    public Serpent(EntityRendererProvider.Context context) {
      super(context, new SerpentModel());
    }

    @Override
    protected double reach() {
      return 5.0;
    }

    @Override
    protected void place(PaintSerpent serpent, float age, PoseStack pose) {
      // Starts 3.6 blocks underground. The back-easing briefly lifts it past its final height.
      pose.translate(0.0, -(1.0 - PaintedFigureRenderer.rise(age, 12.0F)) * 3.6, 0.0);
    }
  }

  /** The serpent's model: a black or coloured skin, and each head bone turned toward its target. */
  private static final class SerpentModel extends FigureModel<PaintSerpent> {

    private static final String[] HEADS = {"red", "green", "blue"};

    private final ResourceLocation colours = TorlaNia.id("textures/entity/three_headed_serpent.png");
    private final ResourceLocation black = TorlaNia.id("textures/entity/three_headed_serpent_black.png");

    SerpentModel() {
      super("three_headed_serpent");
    }

    @Override
    public ResourceLocation getTextureResource(PaintSerpent serpent) {
      return serpent.black() ? black : colours;
    }

    @Override
    public void setCustomAnimations(PaintSerpent serpent, long instanceId, AnimationState<PaintSerpent> state) {
      super.setCustomAnimations(serpent, instanceId, state);
      float partial = state.getPartialTick();
      float bodyYaw = Mth.rotLerp(partial, serpent.yRotO, serpent.getYRot());
      for (int i = 0; i < 3; i++) {
        // Bones are named head_red, head_green and head_blue. A missing bone is skipped.
        GeoBone head = getBone("head_" + HEADS[i]).orElse(null);
        if (head == null) {
          continue;
        }
        // A negative id means no target. The lookup can also give null for an entity not in this
        // level.
        Entity target = serpent.target(i) >= 0 ? serpent.level().getEntity(serpent.target(i)) : null;
        if (target == null) {
          // No target: the head returns to the body's heading.
          head.setRotY(0.0F);
          head.setRotX(0.0F);
          continue;
        }
        Vec3 to = target.getBoundingBox().getCenter().subtract(serpent.head(i));
        if (to.lengthSqr() < 1.0E-4) {
          // Too close to aim, so the head keeps whatever rotation it already had.
          continue;
        }
        // The world direction turned into the body's frame, then read as a clamped yaw and pitch.
        to = to.normalize().yRot((float) -Math.toRadians(180F - bodyYaw));
        float yaw = (float) Math.atan2(-to.x, -to.z);
        float pitch = (float) Math.asin(Math.clamp(to.y, -1.0, 1.0));
        // Yaw is limited to ±1.4 radians and pitch to ±0.9.
        head.setRotY(Math.clamp(yaw, -1.4F, 1.4F));
        head.setRotX(Math.clamp(pitch, -0.9F, 0.9F));
      }
    }
  }

  public static final class Deity extends PaintedFigureRenderer<PaintedDeity> {

    public Deity(EntityRendererProvider.Context context) {
      super(context, new FigureModel<>("painted_deity"));
    }

    /** Grows to 1.4 scale over the first eight ticks. */
    @Override
    protected void place(PaintedDeity deity, float age, PoseStack pose) {
      // The overshoot from rise() briefly takes the scale past 1.4.
      float grow = (float) (PaintedFigureRenderer.rise(age, 8.0F) * 1.4);
      pose.scale(grow, grow, grow);
    }
  }

  /** The wave eases to full height over its first four ticks. */
  public static final class Wave extends PaintedFigureRenderer<PaintWave> {

    public Wave(EntityRendererProvider.Context context) {
      super(context, new FigureModel<>("groundswell"));
    }

    @Override
    protected void place(PaintWave wave, float age, PoseStack pose) {
      float grow = Math.min(1.0F, age / 4.0F);
      // Only height grows; width and depth stay full from the start.
      pose.scale(1.0F, grow, 1.0F);
    }
  }

  /**
   * The storm master: a figure rising from the ground, surrounded by three sculpted tornadoes in
   * red, green and blue (or all black).
   */
  public static final class Storm extends PaintedFigureRenderer<StormMaster> {

    private static final ColorState[] WINDS = {ColorState.RED, ColorState.GREEN, ColorState.BLUE};

    public Storm(EntityRendererProvider.Context context) {
      super(context, new FigureModel<>("storm_master"));
    }

    @Override
    protected double reach() {
      return 12.0;
    }

    /** Rises out of the ground over eighteen ticks at 2.5 scale. */
    @Override
    protected void place(StormMaster storm, float age, PoseStack pose) {
      // Starts 7.5 blocks down before the 2.5 scale is applied, which itself happens inside the
      // rising translation.
      pose.translate(0.0, -(1.0 - PaintedFigureRenderer.rise(age, 18.0F)) * 7.5, 0.0);
      pose.scale(2.5F, 2.5F, 2.5F);
    }

    @Override
    protected void extras(
        StormMaster storm, float age, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
      double up = PaintedFigureRenderer.rise(age, 18.0F);
      double end = end(storm, age);
      // Uses the current yaw without interpolation. Only the collar slabs are oriented by it.
      Frame fr = Frame.of(storm.getYRot());
      for (int i = 0; i < 3; i++) {
        // Made relative to the entity, because extras are drawn at the entity's origin.
        Vec3 axis = storm.tornado(i, age).subtract(storm.position());
        // Scatter radiates from 2.5 blocks above the tornado base.
        Sculpt wind = new Sculpt(buffers, storm.black() ? ColorState.BLACK : WINDS[i],
            pose, light, axis.add(0.0, 2.5, 0.0), end);
        // The funnel: spinning rings of cubes widening with height, with a swaying lean.
        for (int k = 0; k < 14; k++) {
          // When fully risen, the top ring sits 13 × 0.38 ≈ 4.9 blocks up.
          double y = k * 0.38 * up;
          // The radius widens from 0.25 at the bottom to 1.55 at the top.
          double r = 0.25 + k * 0.10;
          double lean = Math.sin(age * 0.1 + i + k * 0.3) * k * 0.02;
          for (int j = 0; j < 7; j++) {
            double a = age * 0.5 + k * 0.55 + j * Math.PI * 2.0 / 7.0;
            wind.tone(j % 3 == 0 ? Tone.LIGHT : Tone.AUTO)
                .cube(axis.add(Math.cos(a) * r + lean, y, Math.sin(a) * r), 0.09 + k * 0.01);
          }
        }
        wind.tone(Tone.AUTO);
        // Debris spiralling up around the funnel.
        for (int d = 0; d < 6; d++) {
          double a = -age * 0.35 + d * 1.05;
          // Each piece climbs to 4.5 blocks and wraps back to the bottom every 50 ticks.
          double h = (d * 0.37 + age * 0.02) % 1.0 * 4.5 * up;
          double r = 0.9 + h * 0.25;
          wind.cube(axis.add(Math.cos(a) * r, h, Math.sin(a) * r), 0.07);
        }
        wind.tone(Tone.DARK);
        // A dark collar of flat slabs circling the base.
        for (int d = 0; d < 8; d++) {
          double a = age * 0.2 + d * Math.PI / 4.0;
          // All slabs share the storm's heading rather than turning with their angle on the ring.
          wind.part(fr, axis.add(Math.cos(a) * 0.9, 0.05, Math.sin(a) * 0.9), 0.18, 0.18, 0.05);
        }
        wind.tone(Tone.AUTO);
      }
    }
  }
}
