package dev.torlania.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.torlania.TorlaNia;
import dev.torlania.core.ColorState;
import dev.torlania.entity.PaintBolt;

import java.util.Locale;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** Paint bolt: three cuboids aligned with the direction of travel -- a head
 *  block and two smaller tail blocks that bob on alternating phases. */
public final class PaintBoltRenderer extends EntityRenderer<PaintBolt> {

    /**
     * One texture per ColorState, indexed by ordinal and filled once when the class loads, so
     * every state has a texture before any render.
     */
    private static final ResourceLocation[] TEXTURES = new ResourceLocation[ColorState.values().length];
    static final float PIXEL = 1f / 16f;

    static {
        // Locale.ROOT keeps the lowercased path independent of the default locale; BLACK, for
        // example, maps to paint_blob_black.png.
        for (ColorState state : ColorState.values()) {
            TEXTURES[state.ordinal()] = TorlaNia.id("textures/entity/paint_blob_"
                    + state.name().toLowerCase(Locale.ROOT) + ".png");
        }
    }

    static ResourceLocation texture(ColorState state) {
        return TEXTURES[state.ordinal()];
    }

    public PaintBoltRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(PaintBolt bolt) {
        return texture(bolt.state());
    }

    @Override
    public void render(PaintBolt bolt, float yaw, float partial,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        Vec3 travel = bolt.getDeltaMovement().normalize();
        // normalize gives a unit vector, or zero for a stationary bolt, so any squared length
        // below 0.5 means there is no heading.
        if (travel.lengthSqr() < 0.5) {
            return; // not moving: no heading to orient along
        }

        // Body frame: forward, sideways, up.
        Vec3 side = travel.cross(Math.abs(travel.y) > 0.9
                ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize();
        // travel and side are perpendicular unit vectors. The helper axis switches to X when |y|
        // is above 0.9, because crossing with a nearly parallel Y axis would give a near-zero side
        // vector.
        Vec3 up = side.cross(travel).normalize();

        pose.pushPose();
        // Raise the model to mid-height of the hitbox. This comes before the scale, so the offset
        // stays in world units.
        pose.translate(0, bolt.getBbHeight() * 0.5, 0);
        // Scale applies to cube sizes and offsets alike: the tail tip at -0.75 sits 1.5 blocks
        // behind at scale 2.
        pose.scale(bolt.scale(), bolt.scale(), bolt.scale());

        VertexConsumer vertices = buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(bolt)));

        // Changes every two ticks; offset per entity so bolts don't bob in sync.
        int beat = (bolt.tickCount + bolt.getId()) / 2;
        // The middle block flips on bit 0 of beat, every 2 ticks. The tail tip uses bit 1, so it
        // flips every 4 ticks.
        float flutter = ((beat & 1) == 0 ? PIXEL : -PIXEL);

        // Head.
        cube(vertices, pose, travel, side, up, 0f, 0f, 0f,
                0.25f, 0.1875f, 0, 0, 6, 6, 6, 0, 14, 6, light);
        // Middle block, shifted sideways by one pixel each beat.
        cube(vertices, pose, travel, side, up, -0.46875f, flutter, 0f,
                0.125f, 0.125f, 0, 6, 4, 10, 0, 6, 4, 10, light);

        // Tail tip, lifted and lowered by one pixel on a slower phase.
        cube(vertices, pose, travel, side, up, -0.75f, 0f, (beat & 2) == 0 ? PIXEL : -PIXEL,
                0.0625f, 0.0625f, 4, 6, 6, 8, 4, 6, 6, 8, light);

        // Pop before super.render so that anything vanilla draws is not moved or scaled by the
        // bolt's transform.
        pose.popPose();
        super.render(bolt, yaw, partial, pose, buffers, light);
    }

    /** One oriented cuboid drawn with six textured faces whose outward normals
     *  follow the supplied body-frame basis. UV coordinates are pixels of a
     *  16x16 texture: one set for the two end caps, one for the four sides. */
    static void cube(VertexConsumer vertices, PoseStack pose,
                     Vec3 x, Vec3 y, Vec3 z,
                     float px, float py, float pz,
                     float lx, float ly,
                     int ou0, int ov0, int ou1, int ov1,
                     int su0, int sv0, int su1, int sv1, int light) {
        Vec3 center = x.scale(px).add(y.scale(py)).add(z.scale(pz));
        // lx is the half-length along x, and ly is the half-size along both y and z, so the
        // cross-section is square. The head is 0.5 x 0.375 x 0.375 blocks before scaling.
        Vec3 half = x.scale(lx);
        Vec3 wide = y.scale(ly);
        Vec3 high = z.scale(ly);
        Vec3 down = high.reverse();

        // The two end caps along x take the first UV set; the four side faces take the second.
        face(vertices, pose, center.add(half), wide, down, x, ou0, ov0, ou1, ov1, light);
        face(vertices, pose, center.subtract(half), wide, down, x.reverse(), ou0, ov0, ou1, ov1, light);
        face(vertices, pose, center.add(high), half, wide, z, su0, sv0, su1, sv1, light);
        face(vertices, pose, center.subtract(high), half, wide, z.reverse(), su0, sv0, su1, sv1, light);
        face(vertices, pose, center.add(wide), half, down, y, su0, sv0, su1, sv1, light);
        face(vertices, pose, center.subtract(wide), half, down, y.reverse(), su0, sv0, su1, sv1, light);
    }

    /** One rectangular face centered on the supplied point. */
    private static void face(VertexConsumer vertices, PoseStack pose, Vec3 center,
                             Vec3 wide, Vec3 high, Vec3 normal,
                             int u0, int v0, int u1, int v1, int light) {
        // The render type is no-cull, so both sides of each quad are drawn whatever the winding.
        corner(vertices, pose, center.subtract(wide).subtract(high), u0, v0, normal, light);
        corner(vertices, pose, center.subtract(wide).add(high), u0, v1, normal, light);
        corner(vertices, pose, center.add(wide).add(high), u1, v1, normal, light);
        corner(vertices, pose, center.add(wide).subtract(high), u1, v0, normal, light);
    }

    private static void corner(VertexConsumer vertices, PoseStack pose, Vec3 point,
                               int u, int v, Vec3 normal, int light) {
        // Vertex colour is opaque white, so the texture shows unchanged. UVs are pixels times
        // 1/16: 14 becomes 0.875.
        vertices.addVertex(pose.last(), (float) point.x, (float) point.y, (float) point.z)
                .setColor(255, 255, 255, 255)
                .setUv(u * PIXEL, v * PIXEL)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose.last(), (float) normal.x, (float) normal.y, (float) normal.z);
    }
}
