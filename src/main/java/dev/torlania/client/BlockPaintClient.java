/*
 * Draws paint on block faces on the client: splashes sent by the server, stains made locally and
 * black puddles. Each is kept as a Decal that holds the block faces and plants it covers, found
 * once through PaintFaces when it arrives. tick drops faces and plants whose block state has
 * changed and removes expired decals. render draws what is left in two passes per frame, opaque
 * blocks after entities and translucent blocks after the translucent layer, with one batch per
 * colour. Each render type's setup reads the colour from the static field drawing, so drawing must
 * be set before a batch is opened. checkWorld empties every decal store whenever the client level
 * object changes.
 */
package dev.torlania.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import dev.torlania.ColorConfig;
import dev.torlania.TorlaNia;
import dev.torlania.core.ColorState;
import dev.torlania.network.BlackPuddlePayload;
import dev.torlania.network.BlockPaintPayload;
import dev.torlania.paint.PaintFaces;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.slf4j.LoggerFactory;

@EventBusSubscriber(modid = "torlania", value = Dist.CLIENT)
public final class BlockPaintClient {

    /** Short-lived splashes sent by the server; the oldest goes first when full. */
    private static final int MAX_SPLASHES = 128;
    /** Locally made stains that expire after the configured block paint time. */
    private static final int MAX_STAINS = 512;

    /**
     * A decal shrinks linearly over its last 40 ticks; for example, 10 ticks before expiry gives a
     * fade of 10 / 40 = 0.25.
     */
    private static final int FADE_TICKS = 40;
    /**
     * Decals whose centre is more than 72 blocks from the camera are skipped; the distance is
     * compared squared, so no square root is needed.
     */
    private static final double RENDER_DISTANCE_SQR = 72.0D * 72.0D;
    /** Gap between a block and its decal. */
    private static final double LIFT = 0.004D;

    /**
     * render and tick share the faces and plants lists, and tick prunes them in place. seed is
     * masked to 0..255 because quad sends it as one vertex colour channel.
     */
    private record Decal(
        ColorState state, int seed, long expiresAt,
        Vec3 center, float radius, List<PaintFaces.Face> faces, List<PaintFaces.Plant> plants
    ) {}

    /**
     * Both lists run oldest first, which is why add evicts index 0 when a list is full.
     */
    private static final List<Decal> SPLASHES = new ArrayList<>();
    private static final List<Decal> STAINS = new ArrayList<>();
    /** Lying puddles: at most one per block, pruned like the other decals when their block changes. */
    private static final Map<BlockPos, Decal> PUDDLES = new HashMap<>();
    /**
     * Once this many puddles exist, new entries are dropped and older ones are kept.
     */
    private static final int MAX_PUDDLES = 2048;
    /** Coat radius (blocks) per puddle stage. */
    private static final float[] COAT = {0.0F, 0.34F, 0.6F, 1.5F};
    /** Plants drawn this batch: two decals can touch the same one. */
    private static final Set<BlockPos> PLANTS_DRAWN = new HashSet<>();

    /**
     * The level the stored decals belong to; checkWorld compares it by identity.
     */
    private static ClientLevel world;
    private static ShaderInstance shader;
    private static ShaderInstance plantShader;
    /**
     * Colour whose palette the render type setup uploads when a batch ends; render assigns it just
     * before it opens each batch.
     */
    private static ColorState drawing = ColorState.RED;
    /**
     * A private immediate buffer, created on first use in render, so endBatch flushes only paint
     * geometry.
     */
    private static net.minecraft.client.renderer.MultiBufferSource.BufferSource buffers;
    /** The early layer paints opaque blocks; the late one paints translucent blocks after they are drawn. */
    private static net.minecraft.client.renderer.RenderType type;
    /**
     * Both render types are built lazily and reset to null in register, so a shader reload
     * rebuilds them.
     */
    private static net.minecraft.client.renderer.RenderType lateType;
    private static net.minecraft.client.renderer.RenderType plantType;
    /**
     * Per block state: whether the state's model uses the translucent layer. register empties it.
     */
    private static final java.util.Map<net.minecraft.world.level.block.state.BlockState, Boolean>
        TRANSLUCENT = new java.util.HashMap<>();
    /**
     * The trailing null asks the model for its quads that belong to no face; those are never
     * culled.
     */
    private static final net.minecraft.core.Direction[] SIDES = {
        net.minecraft.core.Direction.DOWN, net.minecraft.core.Direction.UP,
        net.minecraft.core.Direction.NORTH, net.minecraft.core.Direction.SOUTH,
        net.minecraft.core.Direction.WEST, net.minecraft.core.Direction.EAST, null
    };
    /**
     * Shared by translucent and plant; plant reseeds it before each model query.
     */
    private static final net.minecraft.util.RandomSource RANDOM =
        net.minecraft.util.RandomSource.create();

    /**
     * Clears the cached render types and the translucency cache before the shaders load again. If
     * the block shader fails to load, available() reports false. If only the plant shader is
     * missing, render skips plant painting.
     */
    public static void register(RegisterShadersEvent event) {
        shader = null;
        plantShader = null;
        type = null;
        lateType = null;
        plantType = null;
        TRANSLUCENT.clear();
        try {
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                TorlaNia.id("paint_block"), DefaultVertexFormat.NEW_ENTITY), s -> shader = s);
            event.registerShader(new ShaderInstance(event.getResourceProvider(),
                TorlaNia.id("paint_plant"), DefaultVertexFormat.NEW_ENTITY), s -> plantShader = s);
        } catch (IOException e) {
            LoggerFactory.getLogger("TorlaNia").error(
                "Block paint shader unavailable; blocks stay unpainted", e);
        }
    }

    /**
     * The plant shader is not needed here; render checks it on its own.
     */
    public static boolean available() {
        return shader != null && PaintConfig.ENABLED.get();
    }

    /** A splash sent by the server: drawn until it expires. */
    public static void receive(BlockPaintPayload p) {
        // The level is checked first, so a payload that arrives after a level change is not added
        // to the emptied lists.
        checkWorld();
        if (world == null || !p.dimension().equals(world.dimension().location())
            || p.expiresAt() <= world.getGameTime()) return;
        // Index zero and any value past the last ColorState constant are rejected before values()
        // is indexed.
        if (p.state() <= 0 || p.state() >= ColorState.values().length) return;

        // Splashes carry their own normal and use a reach of 0. The radius is held to 0.1..8
        // blocks.
        add(SPLASHES, MAX_SPLASHES, ColorState.values()[p.state()],
            p.seed(), p.expiresAt(), new Vec3(p.x(), p.y(), p.z()),
            new Vec3(p.nx(), p.ny(), p.nz()), Mth.clamp(p.radius(), 0.1F, 8.0F), 0.0F);
    }

    /**
     * Updates the listed puddles; a stage of zero or an expired entry removes one.
     */
    public static void puddles(BlackPuddlePayload p) {
        // Each entry replaces whatever puddle its block had before.
        checkWorld();
        if (world == null || !p.dimension().equals(world.dimension().location())) return;
        for (BlackPuddlePayload.Entry entry : p.entries()) {
            BlockPos at = BlockPos.of(entry.pos());
            // The old puddle is removed before the size check, so an update at the cap still fits
            // in the slot it frees.
            PUDDLES.remove(at);
            if (entry.stage() <= 0 || entry.expiresAt() <= world.getGameTime()
                || PUDDLES.size() >= MAX_PUDDLES) continue;
            // A block with an empty collision shape gets no puddle.
            var shape = world.getBlockState(at).getCollisionShape(world, at);
            if (shape.isEmpty()) continue;
            // Stages past the table use its last entry; stage 2 gives 0.6 blocks, and stage 5
            // gives COAT[3] = 1.5.
            float radius = COAT[Math.min(entry.stage(), COAT.length - 1)];
            // The centre sits on top of the collision shape; on a bottom slab, whose shape reaches
            // 0.5, it lies half a block above the block's base.
            Vec3 center = new Vec3(at.getX() + 0.5D,
                at.getY() + shape.max(Direction.Axis.Y), at.getZ() + 0.5D);
            var faces = new java.util.ArrayList<>(PaintFaces.find(world, center,
                new Vec3(0, 1, 0), radius, 0.05F));
            // Only this block's own upward face is kept; faces of neighbours found within the
            // radius are discarded.
            faces.removeIf(f -> !f.pos().equals(at) || f.dir() != Direction.UP);
            if (faces.isEmpty()) continue;
            // The seed comes from the position and is masked to 0..255, so a block keeps the same
            // pattern across updates. The empty plant list means puddles never repaint plants.
            PUDDLES.put(at, new Decal(ColorState.BLACK, (int) ((at.asLong() * 31L
                >>> 7) & 0xFF), entry.expiresAt(), center, radius, faces, new ArrayList<>()));
        }
    }

    /** A locally made stain that lasts the configured block paint time. */
    public static void stain(Vec3 position, ColorState state, float radiusPixels, int seed) {
        // Unlike receive, a stain also needs available(), so no stains pile up while painting is
        // off.
        checkWorld();
        if (world == null || state == null || state == ColorState.NONE || !available()) return;
        // Expiry is the current game time plus the configured tick count. Pixels become blocks
        // through the division by 16, so 8 pixels gives 0.5. The normal is left null and reach is
        // 0.13.
        add(STAINS, MAX_STAINS, state, seed, world.getGameTime()
            + ColorConfig.BLOCK_PAINT_TICKS.get(), position, null, radiusPixels / 16.0F, 0.13F);
    }

    /**
     * A decal that covers no face is never stored, so it evicts nothing.
     */
    private static void add(
        List<Decal> list, int limit, ColorState state, int seed,
        long expiresAt, Vec3 center, Vec3 normal, float radius, float reach
    ) {
        List<PaintFaces.Face> faces = PaintFaces.find(world, center, normal, radius, reach);
        if (faces.isEmpty()) return;
        // At the limit the oldest entry is evicted, but only for a decal that is actually added.
        if (list.size() >= limit) list.remove(0);
        list.add(new Decal(state, seed & 0xFF, expiresAt, center, radius, faces,
            PaintFaces.plants(world, faces, center, radius)));
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        checkWorld();
        if (world == null) return;
        // Pruning is spread out: block states are rechecked on every fifth game tick, while expiry
        // is checked on every tick.
        long now = world.getGameTime();
        // Every fifth tick, drop faces and plants whose block has changed.
        if (now % 5L == 0L) {
            for (Decal puddle : PUDDLES.values()) {
                // Comparing by reference works because the game shares one BlockState instance for
                // each distinct state.
                puddle.faces.removeIf(f -> world.getBlockState(f.pos()) != f.block());
            }
        }
        // A puddle goes once it expires or once none of its faces are left.
        PUDDLES.values().removeIf(d -> d.expiresAt <= now || d.faces.isEmpty());
        for (List<Decal> list : List.of(SPLASHES, STAINS)) {
            if (now % 5L == 0L) for (Decal decal : list) {
                decal.faces.removeIf(f -> world.getBlockState(f.pos()) != f.block());
                decal.plants.removeIf(f -> world.getBlockState(f.pos()) != f.block());
            }
            // A splash or stain with plants left but no faces is still dropped.
            list.removeIf(d -> d.expiresAt <= now || d.faces.isEmpty());
        }
    }

    /**
     * Runs from every entry point. A switch to another level, or to null on leaving one, discards
     * every decal.
     */
    private static void checkWorld() {
        ClientLevel current = Minecraft.getInstance().level;
        if (world != current) {
            SPLASHES.clear();
            STAINS.clear();
            PUDDLES.clear();
            world = current;
        }
    }

    /** Whether this block's model draws in the translucent layer; cached per state. */
    static boolean translucent(net.minecraft.world.level.block.state.BlockState state) {
        // The model is queried only once per state, and the answer is reused until register clears
        // the cache.
        return TRANSLUCENT.computeIfAbsent(state, s -> {
            try {
                return Minecraft.getInstance().getBlockRenderer().getBlockModel(s).getRenderTypes(s,
                    RANDOM, net.neoforged.neoforge.client.model.data.ModelData.EMPTY).contains(
                    net.minecraft.client.renderer.RenderType.translucent());
            } catch (RuntimeException ignored) {
                return false;
            }
        });
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // AFTER_ENTITIES is the early pass and AFTER_TRANSLUCENT_BLOCKS the late one; every other
        // stage returns at once.
        boolean late = event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS;
        if (!(late || event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES)
            || !available()) return;
        checkWorld();
        // When there is nothing to draw, no buffer is ever allocated.
        if (world == null || (SPLASHES.isEmpty() && STAINS.isEmpty() && PUDDLES.isEmpty())) return;
        Vec3 camera = event.getCamera().getPosition();
        long now = world.getGameTime();
        if (buffers == null) {
            buffers = net.minecraft.client.renderer.MultiBufferSource.immediate(
                new com.mojang.blaze3d.vertex.ByteBufferBuilder(1 << 16));
        }
        var type = late ? lateType() : type();
        // Plants are painted with their own shader, in the early pass only.
        var plantRenderType = !late && plantShader != null ? plantType() : null;
        var pose = event.getPoseStack().last();
        // Colours are batched one at a time, because the palette is sent as uniforms once per
        // batch and not per vertex.
        for (ColorState state : ColorState.values()) {
            com.mojang.blaze3d.vertex.VertexConsumer out = null;
            for (java.util.Collection<Decal> list : List.of(STAINS, SPLASHES, PUDDLES.values())) {
                for (Decal decal : list) {
                    if (decal.state != state || decal.center.distanceToSqr(camera) > RENDER_DISTANCE_SQR) {
                        continue;
                    }
                    // Ticks left divided by FADE_TICKS, held to 0..1; with 20 ticks left the fade
                    // is 0.5.
                    float fade = Mth.clamp((decal.expiresAt - now) / (float) FADE_TICKS, 0.0F, 1.0F);
                    for (PaintFaces.Face face : decal.faces) {
                        // Translucent blocks are painted in the late pass, the rest in the early one.
                        if (BlockPaintClient.translucent(face.block()) != late) continue;
                        // The footprint shrinks with the fade; the full sphere size is passed alongside.
                        int size = Math.min(255, Math.round(face.radius() * 16.0F * fade));
                        // For a face radius of 0.5 at fade 0.5 the footprint is round(0.5 * 16 *
                        // 0.5) = 4 pixels. A face that rounds to 0 is skipped.
                        if (size < 1) continue;
                        // The buffer opens only when a face of this colour is found, so colours
                        // with nothing to draw cost no batch.
                        if (out == null) {
                            drawing = state;
                            out = buffers.getBuffer(type);
                        }
                        // The full sphere size stays fixed while the footprint fades; a radius of
                        // 8 blocks gives 128, and the cap keeps it within one colour byte.
                        BlockPaintClient.quad(out, pose, camera, face,
                            Math.min(255, Math.round(decal.radius * 16.0F)), size, decal.seed);
                    }
                }
            }
            // Ending the batch runs the setup, which uploads the palette of the current drawing.
            if (out != null) buffers.endBatch(type);
            // Grass and flowers come back painted on top of the terrain.
            if (plantRenderType != null) {
                com.mojang.blaze3d.vertex.VertexConsumer pout = null;
                // Cleared for each colour pass, so the order of claims starts over for every
                // colour.
                BlockPaintClient.PLANTS_DRAWN.clear();
                for (java.util.List<Decal> list : List.of(SPLASHES, STAINS)) {
                    // Each list is walked newest first, and splashes come before stains.
                    for (int k = list.size() - 1; k >= 0; k--) {
                        Decal decal = list.get(k);
                        if (decal.plants.isEmpty() || decal.center.distanceToSqr(camera)
                            > RENDER_DISTANCE_SQR) continue;
                        float fade = Mth.clamp((decal.expiresAt - now) / (float) FADE_TICKS, 0.0F, 1.0F);
                        for (PaintFaces.Plant plant : decal.plants) {
                            // The position is claimed before the colour is checked. A plant
                            // therefore belongs to the first decal in walk order whose fade has
                            // not dropped below the plant's reach, and it is drawn only in that
                            // decal's colour pass.
                            if (fade < plant.reach() || !BlockPaintClient.PLANTS_DRAWN.add(plant.pos())
                                || decal.state != state) continue;
                            if (pout == null) {
                                drawing = state;
                                pout = buffers.getBuffer(plantRenderType);
                            }
                            BlockPaintClient.plant(pout, event.getPoseStack(), camera, plant);
                        }
                    }
                }
                if (pout != null) buffers.endBatch(plantRenderType);
            }
        }
    }

    /**
     * The plant re-drawn in paint coverage: pushed LIFT out along each face's
     * own normal, so the painted copy stands clear of the mesh under it.
     */
    private static void plant(
        com.mojang.blaze3d.vertex.VertexConsumer out,
        com.mojang.blaze3d.vertex.PoseStack stack, Vec3 camera, PaintFaces.Plant p
    ) {
        net.minecraft.world.level.block.state.BlockState state = p.block();
        BlockPos at = p.pos();
        var model = Minecraft.getInstance().getBlockRenderer().getBlockModel(state);
        // The block's own model offset, so plants with randomised positions line up with the
        // terrain copy.
        Vec3 offset = state.getOffset(world, at);
        int light = net.minecraft.client.renderer.LevelRenderer.getLightColor(world, state, at);
        // The same per-position seed the world uses, so random model variants match what is
        // already on screen.
        long seed = state.getSeed(at);
        stack.pushPose();
        stack.translate(at.getX() + offset.x - camera.x, at.getY() + offset.y - camera.y,
            at.getZ() + offset.z - camera.z);
        for (Direction side : SIDES) {
            // Faces hidden by neighbouring blocks are skipped; the null side always passes.
            if (side != null && !net.minecraft.world.level.block.Block.shouldRenderFace(state, world, at,
                side, at.relative(side))) continue;
            // The generator is reseeded for every side, so each getQuads call sees the same
            // sequence.
            RANDOM.setSeed(seed);
            for (var quad : model.getQuads(state, side, RANDOM,
                net.neoforged.neoforge.client.model.data.ModelData.EMPTY, null)) {
                // Each quad is pushed out along its own facing, so the quads of a crossed plant
                // each move off their own plane.
                var n = quad.getDirection().getNormal();
                stack.pushPose();
                stack.translate(n.getX() * LIFT, n.getY() * LIFT, n.getZ() * LIFT);
                out.putBulkData(stack.last(), quad, 1.0F, 1.0F, 1.0F, 1.0F,
                    light, net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY);
                stack.popPose();
            }
        }
        stack.popPose();
    }

    private static void quad(
        com.mojang.blaze3d.vertex.VertexConsumer out, com.mojang.blaze3d.vertex.PoseStack.Pose pose,
        Vec3 camera, PaintFaces.Face f, int sphere, int size, int seed
    ) {
        // Light is taken at the face's lightPos, not at the block itself.
        int light = net.minecraft.client.renderer.LevelRenderer.getLightColor(world, f.lightPos());
        // The world's directional shade, scaled to 0..255 so it fits a colour channel.
        int shade = Math.round(world.getShade(f.dir(), true) * 255.0F);
        Direction.Axis axis = f.dir().getAxis();
        // The lift along the face normal and the shift to camera-relative space are combined into
        // one vector and added to each corner.
        Vec3 lift = Vec3.atLowerCornerOf(f.dir().getNormal()).scale(LIFT).subtract(camera);
        // The corners go round the rectangle in order, as QUADS mode needs.
        double[][] corners = {
            {f.u0(), f.v0()}, {f.u0(), f.v1()}, {f.u1(), f.v1()}, {f.u1(), f.v0()}
        };
        for (double[] corner : corners) {
            Vec3 p = PaintFaces.point(axis, f.plane(), corner[0], corner[1]).add(lift);
            // Vertex color carries the sphere size, shade, seed and footprint size;
            // UVs are in pixels from the face origin.
            out.addVertex(pose, (float) p.x, (float) p.y, (float) p.z)
                .setColor(sphere, shade, seed, size)
                .setUv((float) (corner[0] * 16.0D - f.originU()), (float) (corner[1] * 16.0D - f.originV()))
                .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, f.dir().getStepX(), f.dir().getStepY(), f.dir().getStepZ());
        }
    }

    /**
     * Created on first use; this early type leaves depth writes off.
     */
    private static net.minecraft.client.renderer.RenderType type() {
        return type != null ? type : (type = paintType("torlania_block_paint", false));
    }

    private static net.minecraft.client.renderer.RenderType lateType() {
        return lateType != null ? lateType : (lateType = paintType("torlania_block_paint_late", true));
    }

    /**
     * Builds on the entity translucent state for the given texture. Polygon offset pulls the decal
     * toward the camera to avoid depth fighting. Only the late type writes depth.
     */
    private static net.minecraft.client.renderer.RenderType paintType(String name, boolean writesDepth) {
        var base = net.minecraft.client.renderer.RenderType.entityTranslucent(
            TorlaNia.id("textures/entity/paint_blob_red.png"));
        return new net.minecraft.client.renderer.RenderType(name, DefaultVertexFormat.NEW_ENTITY,
            com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS, 1 << 16, false, true,
            () -> {
                base.setupRenderState();
                com.mojang.blaze3d.systems.RenderSystem.enablePolygonOffset();
                com.mojang.blaze3d.systems.RenderSystem.polygonOffset(-1.0F, -1.0F);
                com.mojang.blaze3d.systems.RenderSystem.depthMask(writesDepth);
                ShaderInstance s = shader;
                // Without the block shader, the base type's own shader stays bound.
                if (s == null) return;
                var tones = PaintPalette.of(drawing);
                color(s, "PaintBase", tones.base());
                color(s, "PaintDark", tones.dark());
                color(s, "PaintLight", tones.light());
                s.safeGetUniform("DiffuseFloor").set(PaintConfig.DIFFUSE_FLOOR.get().floatValue());
                s.safeGetUniform("NoiseScale").set(PaintConfig.NOISE.get().floatValue());
                // Extra tones, used only when the gradient is on (black).
                color(s, "PaintMid", PaintPalette.BLACK_MID);
                color(s, "PaintDeep", PaintPalette.BLACK_DEEP);
                // The gradient and its two extra tones are switched on only while drawing black.
                s.safeGetUniform("Gradient").set(drawing == ColorState.BLACK ? 1.0F : 0.0F);
                com.mojang.blaze3d.systems.RenderSystem.setShader(() -> s);
            }, () -> {
                // The clear step turns off the polygon offset and turns depth writes back on
                // before the base state is cleared.
                com.mojang.blaze3d.systems.RenderSystem.disablePolygonOffset();
                com.mojang.blaze3d.systems.RenderSystem.depthMask(true);
                base.clearRenderState();
            }) {};
    }

    /**
     * Textured from the block atlas, because plant quads carry atlas UVs; depth is never written.
     */
    private static net.minecraft.client.renderer.RenderType plantType() {
        if (plantType != null) return plantType;
        var base = net.minecraft.client.renderer.RenderType.entityTranslucent(
            net.minecraft.client.renderer.texture.TextureAtlas.LOCATION_BLOCKS);
        return plantType = new net.minecraft.client.renderer.RenderType("torlania_plant_paint",
            DefaultVertexFormat.NEW_ENTITY, com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS,
            1 << 16, false, true,
            () -> {
                base.setupRenderState();
                com.mojang.blaze3d.systems.RenderSystem.enablePolygonOffset();
                com.mojang.blaze3d.systems.RenderSystem.polygonOffset(-1.0F, -1.0F);
                com.mojang.blaze3d.systems.RenderSystem.depthMask(false);
                ShaderInstance s = plantShader;
                // Without the plant shader, the base type's shader stays bound.
                if (s == null) return;
                var tones = PaintPalette.of(drawing);
                color(s, "PaintBase", tones.base());
                color(s, "PaintDark", tones.dark());
                color(s, "PaintLight", tones.light());
                s.safeGetUniform("DiffuseFloor").set(PaintConfig.DIFFUSE_FLOOR.get().floatValue());
                com.mojang.blaze3d.systems.RenderSystem.setShader(() -> s);
            }, () -> {
                com.mojang.blaze3d.systems.RenderSystem.disablePolygonOffset();
                com.mojang.blaze3d.systems.RenderSystem.depthMask(true);
                base.clearRenderState();
            }) {};
    }

    /**
     * Splits a 0xRRGGBB value into three 0..1 floats; 0xFF8000 gives 1.0, about 0.502 and 0.0.
     */
    private static void color(ShaderInstance s, String name, int rgb) {
        s.safeGetUniform(name).set(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f);
    }

    private BlockPaintClient() {}
}
