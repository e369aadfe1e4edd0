package dev.torlania.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.torlania.ColorConfig;
import dev.torlania.TorlaNia;
import dev.torlania.entity.BlackRain;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

/** Renders the black rain cloud as blocky cells instead of a flat plane. */
public final class BlackRainRenderer extends EntityRenderer<BlackRain> {
    private static final ResourceLocation OIL = TorlaNia.id("textures/entity/black_cloud.png");

    private static final int CELL = 2; // cell width in blocks
    private static final int HEAPS = 2;
    private static final int BELLIES = 2; // layers above and below the base layer
    private static final int GATHER = 15; // ticks the cloud takes to form
    private static final int PART = 20; // ticks the cloud takes to dissolve
    private static final int CREEP = 4; // ticks per texture scroll step
    private static final float TILE = 32.0f; // texture scroll width
    private static final float TILE_V = 20.0f / 30.0f; // v boundary between top and side texture
    private static final float SIDE_V = 1.0f; // bottom v of side faces

    public BlackRainRenderer(EntityRendererProvider.Context context) {
        super(context);
        shadowRadius = 0;
    }

    @Override
    public ResourceLocation getTextureLocation(BlackRain rain) {
        return OIL;
    }

    @Override
    public boolean shouldRender(BlackRain rain, Frustum frustum, double camX, double camY, double camZ) {
        if (!rain.shouldRender(camX, camY, camZ)) return false;
        double reach = rain.getRadius() + CELL;
        AABB box = new AABB(
                rain.getX() - reach, rain.getY(), rain.getZ() - reach,
                rain.getX() + reach, rain.cloudY() + CELL + BELLIES, rain.getZ() + reach);
        return frustum.isVisible(box);
    }

    /** Mixes seed, cell and salt into a float in [0, 1). */
    private static float hash(long seed, int x, int z, int salt) {
        long h = seed ^ x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL ^ salt * 1609587929392839161L;
        h ^= h >>> 29;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 32;
        h *= -7723592293110705685L;
        h ^= h >>> 29;
        // The top 24 bits fit a float exactly, so dividing by 2^24 gives a value in [0, 1) that
        // never rounds up to 1.
        return (h >>> 40) / (float) (1 << 24);
    }

    /** Whether the cell at (x, z) on the given layer is part of the cloud. */
    static boolean filled(long seed, int x, int z, int level, float radius, float grown) {
        // Returning false past the outer layers makes the neighbour checks draw top faces on level
        // 2 and bottom faces on level -2.
        if (level < -BELLIES || level > BELLIES) return false;
        double px = (x + 0.5) * CELL;
        double pz = (z + 0.5) * CELL;
        double dist = Math.sqrt(px * px + pz * pz);
        if (dist > grown) return false; // not yet grown this far
        // Cells between radius - CELL and radius + 1 form the edge ring, which only ever holds
        // base layer cells.
        boolean inner = dist <= radius - CELL;
        // the ragged edge ring keeps only some of its cells
        if (!inner && (dist > radius + 1 || hash(seed, x, z, 0) >= 0.65f)) return false;
        if (level == 0) return true; // the base layer has no holes
        if (!inner) return false; // other layers stay inside the edge ring
        // Levels 1 and 2 share one draw, as do -1 and -2. So a level 2 cell (below 0.22) always
        // has a level 1 cell under it (below 0.55), and a level -2 cell (below 0.10) always has
        // level -1 above it.
        float lot = hash(seed, x, z, level > 0 ? 1 : 2);
        return switch (level) {
            case -1 -> lot < 0.35f;
            case 1 -> lot < 0.55f;
            // the top layer only appears near the centre
            case 2 -> lot < 0.22f && dist <= radius * 0.6f;
            default -> lot < 0.10f;
        };
    }

    @Override
    public void render(BlackRain rain, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        float radius = rain.getRadius();
        float age = rain.tickCount + partialTick;
        // grows in over GATHER ticks and shrinks away over the last PART ticks
        float grown = Math.clamp(Math.min(
                age / GATHER,
                (ColorConfig.RAIN_DURATION.get() - age) / PART), 0.0f, 1.0f);
        // The edge ring reaches radius + 1, so a fully grown cloud covers all of it. Reach is zero
        // or less before the cloud forms and after it has dissolved.
        float reach = (radius + 1) * grown;
        if (reach <= 0.0f) return;

        long seed = rain.getUUID().getLeastSignificantBits();
        // Vertices are relative to the entity's interpolated position, so the cloud height is
        // taken as an offset from it.
        float cloudY = (float) (rain.cloudY() - Mth.lerp(partialTick, rain.yOld, rain.getY()));
        // For radius 5, half is 3, so cells -3..2 span -6..6 blocks, which covers the ring out to
        // 6.
        int half = Mth.ceil((radius + 1) / (float) CELL);
        // Light is sampled once above the cloud top and used for every cell.
        int light = LevelRenderer.getLightColor(rain.level(),
                BlockPos.containing(rain.getX(), rain.cloudY() + CELL + 1.0, rain.getZ()));
        // slowly scrolls the texture over time
        int creep = rain.tickCount / CREEP;

        // No-cull renders faces from both sides, whatever their winding.
        VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(OIL));
        PoseStack.Pose last = pose.last();
        for (int x = -half; x < half; x++) {
            for (int z = -half; z < half; z++) {
                for (int level = -BELLIES; level <= BELLIES; level++) {
                    if (!filled(seed, x, z, level, radius, reach)) continue;
                    float x0 = x * CELL, x1 = x0 + CELL;
                    float z0 = z * CELL, z1 = z0 + CELL;
                    // Faces are CELL / 2 = 1 block tall, matching the spacing of 1 between levels,
                    // so stacked layers touch without gaps.
                    float y0 = cloudY + level, y1 = y0 + CELL / 2.0f;
                    // Roll is in [0, 32). The low 3 bits pick a u offset in steps of 4, and bits 3
                    // and 4 pick the quarter turn. For example, roll 21 gives offset 20 and turn
                    // 2.
                    int roll = (int) (hash(seed, x, z, 8 + level) * TILE);
                    // With offset 20 and creep 15, u is (35 % 32) / 32 = 3/32.
                    float u = (((roll & 7) * 4 + creep) % TILE) / TILE;
                    int turn = roll >> 3;
                    if (!filled(seed, x, z, level + 1, radius, reach)) {
                        flat(out, last, x0, x1, y1, z0, z1, u, turn, light);
                    }
                    if (!filled(seed, x, z, level - 1, radius, reach)) {
                        // The bottom face uses the next quarter turn so it does not mirror the
                        // top. Turn may reach 4, and flat wraps it with & 3.
                        flat(out, last, x0, x1, y0, z0, z1, u, turn + 1, light);
                    }
                    // side faces only where the neighbouring cell is empty
                    if (!filled(seed, x, z - 1, level, radius, reach)) {
                        side(out, last, x1, z0, x0, z0, y0, y1, u, 0, -1, light);
                    }
                    if (!filled(seed, x, z + 1, level, radius, reach)) {
                        side(out, last, x0, z1, x1, z1, y0, y1, u, 0, 1, light);
                    }
                    if (!filled(seed, x - 1, z, level, radius, reach)) {
                        side(out, last, x0, z0, x0, z1, y0, y1, u, -1, 0, light);
                    }
                    if (!filled(seed, x + 1, z, level, radius, reach)) {
                        side(out, last, x1, z1, x1, z0, y0, y1, u, 1, 0, light);
                    }
                }
            }
        }
    }

    /** Horizontal face; the texture is turned by quarter turns to break up repetition. */
    private static void flat(VertexConsumer out, PoseStack.Pose pose, float x0, float x1, float y,
                             float z0, float z1, float u, int turn, int light) {
        float[][] corner = {{x0, z0}, {x1, z0}, {x1, z1}, {x0, z1}};
        float[][] table = {
                {u, 0}, {u + 1, 0}, {u + 1, TILE_V}, {u, TILE_V}
        };
        for (int i = 0; i < 4; i++) {
            float[] uv = table[(i + turn) & 3];
            vertex(out, pose, corner[i][0], y, corner[i][1], uv[0], uv[1], 0, 1, 0, light);
        }
    }

    /** Vertical face using the lower band of the texture. */
    private static void side(VertexConsumer out, PoseStack.Pose pose,
                             float ax, float az, float bx, float bz, float y0, float y1,
                             float u, float nx, float nz, int light) {
        vertex(out, pose, ax, y1, az, u, TILE_V, nx, 0, nz, light);
        vertex(out, pose, bx, y1, bz, u + 1, TILE_V, nx, 0, nz, light);
        vertex(out, pose, bx, y0, bz, u + 1, SIDE_V, nx, 0, nz, light);
        vertex(out, pose, ax, y0, az, u, SIDE_V, nx, 0, nz, light);
    }

    private static void vertex(VertexConsumer out, PoseStack.Pose pose, float x, float y, float z,
                               float u, float v, float nx, float ny, float nz, int light) {
        out.addVertex(pose, x, y, z)
                .setColor(0xFF, 0xFF, 0xFF, 0xFF)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }
}
