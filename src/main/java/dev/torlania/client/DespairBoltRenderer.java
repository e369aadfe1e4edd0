/*
 * Draws a despair bolt as a central box with spiral arms of small cubes trailing behind it along
 * its direction of motion. frame builds an orthonormal basis from the velocity, spin and link
 * compute each link's offset in that basis, and render feeds those coordinates to
 * PaintBoltRenderer.cube. The texture follows the bolt's look.
 */
package dev.torlania.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.torlania.entity.DespairBolt;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class DespairBoltRenderer extends EntityRenderer<DespairBolt> {
    /**
     * Three arms spaced a third of a turn apart, with 16 links in each.
     */
    static final int ARMS = 3, LINKS = 16;
    private static final float PIXEL = 1 / 16f;

    public DespairBoltRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public net.minecraft.resources.ResourceLocation getTextureLocation(DespairBolt bolt) {
        return PaintBoltRenderer.texture(bolt.look());
    }

    /** Spin angle: a twelfth of a turn per tick, offset by the entity id. */
    static float spin(DespairBolt bolt, float partial) {
        // Worked example: tick 6, partial 0 and id 24 give (6 + 0 + 0) * π/6 = π. The id term
        // keeps bolts that spawn together out of phase.
        return (bolt.tickCount + partial + bolt.getId() % 12) * (float) (Math.PI / 6);
    }

    /**
     * Position of one link of a spiral arm: links trail back along the axis
     * and widen as they go.
     */
    static Vec3 link(Vec3 axis, Vec3 side, Vec3 up, int arm, int index, float spin) {
        // Each link lags 0.42 rad behind the one before it, which coils the arm. For example,
        // index 4 sits at radius (3+1)/16 = 0.25 and depth -6.8/16 = -0.425.
        double angle = spin + Math.PI * 2 * arm / ARMS - index * 0.42;
        double radius = (3 + index * 0.25) * PIXEL;
        double depth = -index * 1.7 * PIXEL;
        return axis.scale(depth)
                .add(side.scale(Math.cos(angle) * radius))
                .add(up.scale(Math.sin(angle) * radius));
    }

    static Vec3[] frame(DespairBolt bolt) {
        Vec3 axis = bolt.getDeltaMovement().normalize();
        // A stationary bolt has no usable direction, and normalizing its velocity gives a zero
        // vector. Returning null makes render draw nothing at all.
        if (axis.lengthSqr() < 0.5) {
            return null;
        }
        // When the axis is nearly vertical, the world X axis is used instead of up, so the cross
        // product doesn't collapse toward zero.
        Vec3 side = axis.cross(Math.abs(axis.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize();
        // Crossing side with axis yields the third perpendicular direction.
        return new Vec3[] {axis, side, side.cross(axis).normalize()};
    }

    @Override
    public void render(DespairBolt bolt, float yaw, float partial, PoseStack pose,
            MultiBufferSource buffers, int light) {
        Vec3[] frame = frame(bolt);
        if (frame == null) {
            return;
        }
        Vec3 axis = frame[0], side = frame[1], up = frame[2];
        pose.pushPose();
        // The entity origin rides the bolt's feet.
        pose.translate(0, bolt.getBbHeight() * 0.5, 0);
        VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(bolt)));
        // The core: a box at the centre.
        PaintBoltRenderer.cube(out, pose, axis, side, up, 0, 0, 0,
                0.25f, 0.1875f, 0, 0, 6, 6, 6, 0, 14, 6, light);
        float spin = spin(bolt, partial);
        for (int arm = 0; arm < ARMS; arm++) {
            // The first 10 links are full cubes, the rest thinner at the tail.
            for (int i = 1; i <= LINKS; i++) {
                Vec3 at = link(axis, side, up, arm, i, spin);
                // Projecting onto the basis recovers the link's along, across and lift coordinates
                // that cube expects.
                float along = (float) at.dot(axis), across = (float) at.dot(side), lift = (float) at.dot(up);
                if (i <= 10) {
                    PaintBoltRenderer.cube(out, pose, axis, side, up, along, across, lift,
                            0.0625f, 0.0625f, 0, 6, 4, 10, 0, 6, 4, 10, light);
                } else {
                    PaintBoltRenderer.cube(out, pose, axis, side, up, along, across, lift,
                            0.03125f, 0.03125f, 4, 6, 6, 8, 4, 6, 6, 8, light);
                }
            }
        }
        // Matches the pushPose above, so the half-height offset doesn't leak into the base render.
        pose.popPose();
        super.render(bolt, yaw, partial, pose, buffers, light);
    }

}
