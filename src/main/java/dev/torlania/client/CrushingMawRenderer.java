package dev.torlania.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.torlania.entity.CrushingMaw;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Two curved jaws built from small cubes that rise out of the ground, bite
 * shut, and sink away again; twice=true bites a second time.
 */
public final class CrushingMawRenderer extends EntityRenderer<CrushingMaw> {
    /**
     * One texel of a 16-pixel block.
     */
    private static final float PIXEL = 1 / 16f;
    /**
     * Half-angle of the jaw curve in radians. Because cos(1.75) is negative, the ends curl
     * slightly below the base.
     */
    private static final double GAP = 0.75, BEND = 1.75;
    /**
     * Ticks spent springing up out of the ground.
     */
    static final int RISE = 6;

    public CrushingMawRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public net.minecraft.resources.ResourceLocation getTextureLocation(CrushingMaw maw) {
        return PaintBoltRenderer.texture(maw.look());
    }

    @Override
    public boolean shouldRender(CrushingMaw maw, net.minecraft.client.renderer.culling.Frustum frustum,
            double camX, double camY, double camZ) {
        // The jaws reach well past the bounding box. Inflating it keeps them from being culled
        // while still on screen.
        return frustum.isVisible(maw.getBoundingBox().inflate(maw.radius() + 3.0F));
    }

    /**
     * Half-gap between the jaws: open at first and shut by tick 12; when
     * twice, a second, smaller opening until tick 32.
     */
    static double apart(CrushingMaw maw, float age) {
        double shut = 0.375;
        // open never falls below shut, so a small radius cannot reverse the closing.
        double open = Math.max(shut, maw.radius());
        if (age <= CrushingMaw.CLOSE) {
            // Shuts over the first 12 ticks.
            double t = Math.clamp(age / CrushingMaw.CLOSE, 0f, 1f);
            // At age 6, t is 0.5 and 75% of the gap is still open.
            return shut + (open - shut) * (1 - t * t); // speeds up as it shuts
        }
        if (maw.twice() && age <= CrushingMaw.CLOSE + CrushingMaw.SECOND) {
            // The second bite over ticks 12 to 32.
            double t = (age - CrushingMaw.CLOSE) / CrushingMaw.SECOND;
            // Peaks at 45% of the first opening. The factor 1.15 brings the sine back to 0 near
            // age 29.4, and it stays shut until age 32.
            return shut + (open - shut) * 0.45 * Math.sin(Math.PI * Math.min(1, t * 1.15));
        }
        return shut;
    }

    // Largest outward tilt of the jaws, reached when fully open.
    private static final double FLARE = Math.toRadians(50);

    /**
     * Height fraction: springs up over the first RISE ticks, sinks away over
     * the last 8 ticks of the lifetime.
     */
    static double rise(CrushingMaw maw, float age) {
        // Stays 1 until the last 8 ticks of the lifetime.
        double sink = Math.clamp((maw.lifetime() - age) / CrushingMaw.SINK, 0f, 1f);
        if (sink < 1) {
            return sink * sink; // eased toward 0
        }
        double t = Math.clamp(age / (float) RISE, 0f, 1f);
        double c = 1.4, k = t - 1;
        // Gives 0 at t = 0 and 1 at t = 1. At t = 0.5 it gives 1.05, slightly over full height.
        return 1 + (c + 1) * k * k * k + c * k * k; // overshoot, then settle
    }

    static double tall(CrushingMaw maw) { // jaw height, clamped to 1.2..2.2
        return Math.clamp(maw.radius() * 0.4, 1.2, 2.2);
    }

    /** Depth of the jaw's curve. */
    static double deep(CrushingMaw maw) {
        return tall(maw) * 1.15;
    }

    /** How open the jaws are, from 0 (shut) to 1 (fully open). */
    static double open(CrushingMaw maw, float age) {
        // The 0.001 keeps the divisor nonzero when the radius is at or below shut.
        double shut = 0.375, open = Math.max(shut + 0.001, maw.radius());
        return Math.clamp((apart(maw, age) - shut) / (open - shut), 0.0, 1.0);
    }

    @Override
    public void render(CrushingMaw maw, float yaw, float partial, PoseStack pose,
            MultiBufferSource buffers, int light) {
        float age = maw.tickCount + partial;
        double up = rise(maw, age);
        if (up <= 0.001) { // fully sunk: draw nothing
            return;
        }
        Vec3 forward = Vec3.directionFromRotation(0, maw.getYRot());
        // Horizontal perpendicular to the facing. The jaws separate along it.
        Vec3 normal = new Vec3(-forward.z, 0, forward.x);
        Vec3 up0 = new Vec3(0, 1, 0);
        VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(maw)));

        double tall = tall(maw), deep = deep(maw);
        // For tall = 1.2, that gives 1.2 × 1.75 × 2 / 0.3 = 14 links.
        int links = (int) Math.round(tall * BEND * 2 / 0.3); // dense: no gaps
        // At up = 0 the whole jaw sits tall + 0.6 below the floor. During the rise overshoot, up
        // exceeds 1 and the jaw lifts slightly.
        double sunk = (1 - up) * (tall + 0.6); // the mouth sinking under the floor
        // Tilt grows with how open the jaws are, plus a fading wobble while rising.
        double flare = FLARE * open(maw, age)
                + (age < RISE ? Math.sin(age * 2.6) * Math.toRadians(6) * (1 - age / RISE) : 0);
        // Around each bite the jaws close 2px further.
        boolean bite = Math.abs(age - CrushingMaw.CLOSE) < 1.5 || (maw.twice() && Math.abs(age - CrushingMaw.CLOSE - CrushingMaw.SECOND) < 1.5);
        double apart = apart(maw, age) - (bite ? PIXEL * 2 : 0);
        for (int side : new int[] {-1, 1}) {
            jaw(out, pose, forward, normal, up0, side, apart, tall, deep, -sunk, flare, links, light);
        }
        super.render(maw, yaw, partial, pose, buffers, light);
    }

    private static void jaw(VertexConsumer out, PoseStack pose, Vec3 forward, Vec3 normal, Vec3 up,
            int side, double apart, double tall, double deep, double middle, double flare,
            int links, int light) {
        final float P = PIXEL;
        double cos = Math.cos(flare), sin = Math.sin(flare);
        // The right jaw's links sit half a step off the left jaw's.
        double stagger = side > 0 ? 0.5 : 0.0;
        
        for (int i = 0; i <= links; i++) {
            // The right jaw divides by links + 1, so its half-step offset still ends inside
            // -BEND..BEND.
            double f = -BEND + 2 * BEND * (i + stagger) / (links + (side > 0 ? 1 : 0));
            double vertical = Math.cos(f) * tall; // height along the curve
            double horizontal = Math.sin(f) * deep; // position along facing
            // Links past |f| = 1.35 use 2-pixel half-size instead of 3.
            float half = (Math.abs(f) > 1.35 ? 2 : 3) * P; // tapered ends
            // One cube per link along the jaw's curve.
            PaintBoltRenderer.cube(out, pose, forward, normal, up,
                    (float) horizontal,
                    (float) (side * (apart + half * cos + vertical * sin)),
                    (float) (middle + vertical * cos - half * sin),
                    half, half, 0, 6, 4, 10, 0, 6, 4, 10, light);
            // Teeth: three shrinking cubes stepping inward from the link.
            for (int step = 0; step < 3; step++) {
                float wide = (3 - step) * 0.5f * P;
                double reach = (step * 2 + 1) * P;
                PaintBoltRenderer.cube(out, pose, forward, normal, up,
                        (float) horizontal,
                        (float) (side * (apart - reach * cos + vertical * sin)),
                        (float) (middle + vertical * cos + reach * sin),
                        wide, wide, 4, 6, 6, 8, 4, 6, 6, 8, light);
            }
        }
    }
}
