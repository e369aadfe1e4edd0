/*
 * Keeps a bounded, insertion-ordered list of paint-splash payloads per dimension. When a splash is
 * created, it is broadcast to players tracking the chunk that contains its origin. The same list
 * is then used to replay live splashes to players who receive that chunk later. Expired entries
 * are pruned lazily inside active, which both chunkSent and a periodic tick call, and stopped
 * clears everything at server shutdown.
 */
package dev.torlania.server;

import dev.torlania.ColorConfig;
import dev.torlania.core.ColorState;
import dev.torlania.network.BlockPaintPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/// Creates and expires client-side paint splashes on terrain. Each splash is sent to players tracking
/// the struck chunk, and resent to players who later receive that chunk while it is still live.
@EventBusSubscriber(modid = "torlania")
public final class BlockPaint {
    /// Live splashes retained per dimension; the oldest is dropped once the limit is reached.
    private static final int MAX_PER_LEVEL = 512;
    /**
     * Entries are appended in creation order, so index 0 is always the oldest splash.
     */
    private static final Map<ResourceKey<Level>, List<BlockPaintPayload>> ACTIVE = new HashMap<>();

    public static void splash(ServerLevel level, Vec3 origin, Vec3 normal, float radius, ColorState state) {
        splash(level, origin, normal, radius, state, ColorConfig.BLOCK_PAINT_TICKS.get());
    }

    /// Same as the normal overload, but with an explicit lifetime in ticks (at least one).
    public static void splash(ServerLevel level, Vec3 origin, Vec3 normal, float radius,
                              ColorState state, int duration) {
        // The random seed goes into the payload along with an absolute expiry time. A duration of
        // 0 or less is raised to 1, so such a splash expires on the next tick.
        BlockPaintPayload payload = new BlockPaintPayload(level.dimension().location(), origin.x, origin.y, origin.z,
                (float) normal.x, (float) normal.y, (float) normal.z, radius, state.ordinal(),
                level.random.nextInt(), level.getGameTime() + Math.max(1, duration));

        List<BlockPaintPayload> active = ACTIVE.computeIfAbsent(level.dimension(), ignored -> new ArrayList<>());
        // Evicts the oldest splash first. ArrayList.remove(0) shifts the remaining entries down.
        if (active.size() >= MAX_PER_LEVEL) active.remove(0);
        active.add(payload);
        PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(BlockPos.containing(origin)), payload);
    }

    public static List<BlockPaintPayload> active(ServerLevel level) {
        List<BlockPaintPayload> list = ACTIVE.get(level.dimension());
        if (list == null) return List.of();
        // Pruning changes the stored list itself, and the caller gets an immutable copy.
        list.removeIf(payload -> payload.expiresAt() <= level.getGameTime());
        return List.copyOf(list);
    }

    @SubscribeEvent
    public static void chunkSent(ChunkWatchEvent.Sent event) {
        for (BlockPaintPayload payload : active(event.getLevel())) {
            // The chunk is derived from the splash origin, in the same way splash chose its
            // recipients.
            if (new ChunkPos(BlockPos.containing(payload.x(), payload.y(), payload.z())).equals(event.getPos())) {
                PacketDistributor.sendToPlayer(event.getPlayer(), payload);
            }
        }
    }

    @SubscribeEvent
    public static void tick(LevelTickEvent.Post event) {
        // Called only to prune expired entries every 100 ticks; the returned list is thrown away.
        if (event.getLevel() instanceof ServerLevel level && level.getGameTime() % 100L == 0L) active(level);
    }

    @SubscribeEvent public static void stopped(ServerStoppedEvent event) { ACTIVE.clear(); }
    private BlockPaint() {}
}
