package dev.torlania.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.torlania.entity.PaintArc;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Draws a {@link PaintArc} as a curved row of small cubes from the bolt
 * texture, bent across its direction of travel.
 */
public final class PaintArcRenderer extends EntityRenderer<PaintArc> {
    /** Links on each side of the middle one. */
    private static final int TIPS = 4;

    /** Radius of the circle the arc lies on. */
    private static final float RADIUS = 1.35F;

    /** Angle between neighbouring links. */
    private static final float STEP = (float) Math.toRadians(13.0);

    /** One texel, in block units. */
    private static final float PIXEL = 1 / 16F;

    /** How far the arc reaches to either side of its centre line. */
    static final double HALF_WIDTH = RADIUS * Math.sin(STEP * TIPS);

    /**
     * How far the arc falls back along its axis at the given sideways offset,
     * with the offset held to the circle.
     */
    static double sweep(double across) {
        // The clamp keeps offsets past the radius at the circle's edge, where the fall back is
        // -RADIUS, instead of a square root of a negative.
        double t = Math.clamp(across / RADIUS, -1, 1);
        // Example: 0 gives 0; HALF_WIDTH, about 1.064, gives about -0.519, the fall back of the
        // outermost links.
        return (Math.sqrt(1 - t * t) - 1) * RADIUS;
    }

    public PaintArcRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(PaintArc arc) {
        return PaintBoltRenderer.texture(arc.state());
    }

    @Override
    public void render(PaintArc arc, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        Vec3 axis = arc.getDeltaMovement().normalize();
        // normalize turns a near-zero motion into the zero vector, which this catches.
        if (axis.lengthSqr() < 0.5) {
            return; // not moving: nothing to orient by
        }
        // Two axes across the direction of travel; the reference is swapped
        // when the axis is nearly vertical so the cross product stays usable.
        Vec3 reference = Math.abs(axis.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 side = axis.cross(reference).normalize();
        Vec3 up = side.cross(axis).normalize();

        pose.pushPose();
        // Centred on the middle of the entity's box.
        pose.translate(0, arc.getBbHeight() * 0.5, 0);
        VertexConsumer vertices = buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(arc)));
        // Neighbouring links are lifted to alternate sides, flipping every two ticks.
        int beat = (arc.tickCount + arc.getId()) / 2;
        for (int i = -TIPS; i <= TIPS; i++) {
            // i runs -4 to 4, so the links span ±52° of the circle.
            float across = (float) (RADIUS * Math.sin(STEP * i));
            float along = (float) (RADIUS * (Math.cos(STEP * i) - 1));
            float lift = ((beat + i) & 1) == 0 ? PIXEL / 2 : -PIXEL / 2;

            // Thickest in the middle, thinner toward the tips.
            int rank = Math.abs(i);
            // Links 0 and ±1 are three pixels thick, ±2 and ±3 are two, and the ±4 tips are one.
            if (rank <= 1) {
                PaintBoltRenderer.cube(vertices, pose, axis, side, up, along, across, lift,
                        PIXEL * 3, PIXEL * 3, 0, 0, 6, 6, 0, 0, 6, 6, light);
            } else if (rank <= TIPS - 1) {
                PaintBoltRenderer.cube(vertices, pose, axis, side, up, along, across, lift,
                        PIXEL * 2, PIXEL * 2, 0, 6, 4, 10, 0, 6, 4, 10, light);
            } else {
                PaintBoltRenderer.cube(vertices, pose, axis, side, up, along, across, lift,
                        PIXEL, PIXEL, 4, 6, 6, 8, 4, 6, 6, 8, light);
            }
        }
        pose.popPose();
        // The base render still runs, for what it draws beside the entity, such as its name.
        super.render(arc, yaw, partialTick, pose, buffers, light);
    }
}
