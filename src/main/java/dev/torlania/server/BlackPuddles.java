/*
 * Tracks short-lived puddles per dimension, keyed by block position, and mirrors them to clients.
 * coat records or upgrades a puddle and queues an update entry. Each level tick sends that
 * dimension's queued entries as one payload, purges expired puddles once every 20 ticks, and on
 * every other tick looks for grounded entities standing on armed puddles. chunkSent replays the
 * live puddles of a chunk to a player who receives it, and stopped clears both static maps so no
 * state carries into the next server run.
 */
package dev.torlania.server;

import dev.torlania.ColorConfig;
import dev.torlania.network.BlackPuddlePayload;
import dev.torlania.registry.ColorRegistries;

import io.redspace.ironsspellbooks.damage.DamageSources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/// Temporary black puddles left on blocks by falling droplets.
///
/// A stage-three (armed) puddle blackens any living entity other than its owner that stands on it,
/// and is consumed once it has done so. Changes are batched and sent to clients once per tick.
@EventBusSubscriber(modid = "torlania")
public final class BlackPuddles {
    /**
     * Highest stage. coat clamps every stage into 1..ARMED, and only puddles at this stage are
     * checked for victims.
     */
    public static final int ARMED = 3;

    /**
     * owner is null when coat was given no entity. power is passed on unchanged to blacken.
     */
    public record Puddle(int stage, long expiresAt, UUID owner, double power) {}

    /**
     * Expired puddles can stay here for up to 20 ticks until the purge in tick, so every reader
     * compares expiresAt with the current game time itself.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Puddle>> ACTIVE = new HashMap<>();
    /**
     * Entries queued since the last tick of each dimension. An entry with stage 0 and expiresAt 0
     * tells clients the puddle is gone.
     */
    private static final Map<ResourceKey<Level>, List<BlackPuddlePayload.Entry>> PENDING = new HashMap<>();

    /// Coats one block with a puddle of the given stage, unless a live puddle of at least that stage is already there.
    public static void coat(ServerLevel level, BlockPos pos, int stage, Entity owner, double power) {
        Map<BlockPos, Puddle> world = ACTIVE.computeIfAbsent(level.dimension(), ignored -> new HashMap<>());
        long now = level.getGameTime();
        Puddle existing = world.get(pos);
        // An equal or stronger live puddle is kept, so coating again at the same stage does not
        // extend its life. A live stage-2 puddle coated at stage 3 is replaced and gets a fresh
        // expiry.
        if (existing != null && existing.expiresAt > now && existing.stage >= stage) return;

        long expiresAt = now + ColorConfig.BLOCK_PAINT_TICKS.get();
        // The key must be immutable, because a mutable position changed after insertion would
        // break later map lookups.
        BlockPos immutable = pos.immutable();
        // Out-of-range stages are pulled into range: 0 becomes 1 and 5 becomes 3.
        int clamped = Math.clamp(stage, 1, ARMED);
        world.put(immutable, new Puddle(clamped, expiresAt, owner == null ? null : owner.getUUID(), power));
        queue(level, immutable, clamped, expiresAt);
    }

    /**
     * Returns 0 when there is no puddle or it has expired; otherwise returns its stage.
     */
    public static int stage(ServerLevel level, BlockPos pos) {
        Map<BlockPos, Puddle> world = ACTIVE.get(level.dimension());
        Puddle puddle = world == null ? null : world.get(pos);
        return puddle != null && puddle.expiresAt > level.getGameTime() ? puddle.stage : 0;
    }

    public static Map<BlockPos, Puddle> all(ServerLevel level) {
        Map<BlockPos, Puddle> world = ACTIVE.get(level.dimension());
        // Returns an unmodifiable snapshot, so callers cannot change ACTIVE. The snapshot can
        // include expired puddles that have not yet been purged.
        return world == null ? Map.of() : Map.copyOf(world);
    }

    private static void queue(ServerLevel level, BlockPos pos, int stage, long expiresAt) {
        PENDING.computeIfAbsent(level.dimension(), ignored -> new ArrayList<>())
                .add(new BlackPuddlePayload.Entry(pos.asLong(), stage, expiresAt));
    }

    @SubscribeEvent
    public static void tick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // remove drains the queue, so each entry is sent once.
        List<BlackPuddlePayload.Entry> pending = PENDING.remove(level.dimension());
        if (pending != null && !pending.isEmpty()) {
            PacketDistributor.sendToPlayersInDimension(level,
                    new BlackPuddlePayload(level.dimension().location(), pending));
        }

        Map<BlockPos, Puddle> world = ACTIVE.get(level.dimension());
        if (world == null || world.isEmpty()) return;
        long now = level.getGameTime();
        // Purges expired puddles once every 20 ticks rather than every tick.
        if (now % 20L == 0L) world.values().removeIf(puddle -> puddle.expiresAt <= now);
        // The victim scan runs on even ticks only.
        if (now % 2L != 0L || world.isEmpty()) return;

        // Builds the bounding box of armed puddles only; lower stages never affect entities.
        int minX = Integer.MAX_VALUE; int minY = Integer.MAX_VALUE; int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE; int maxY = Integer.MIN_VALUE; int maxZ = Integer.MIN_VALUE;
        for (Map.Entry<BlockPos, Puddle> entry : world.entrySet()) {
            if (entry.getValue().stage < ARMED) continue;
            BlockPos pos = entry.getKey();
            minX = Math.min(minX, pos.getX()); minY = Math.min(minY, pos.getY()); minZ = Math.min(minZ, pos.getZ());
            maxX = Math.max(maxX, pos.getX()); maxY = Math.max(maxY, pos.getY()); maxZ = Math.max(maxZ, pos.getZ());
        }
        // No armed puddle was found, so the minimums are still MAX_VALUE and exceed the maximums.
        if (minX > maxX) return;

        // Adding 1 on X and Z covers the whole block. The extra height above the block catches
        // entities standing on it. A single armed puddle at (10,64,-5) gives a box from 10..11,
        // 64..67, -5..-4.
        AABB scan = new AABB(minX, minY, minZ, maxX + 1, maxY + 3, maxZ + 1);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, scan,
                living -> living.isAlive() && living.onGround() && !living.isSpectator())) {
            // getOnPos is the block under the entity's feet, the same kind of position coat stores
            // as its key.
            BlockPos feet = victim.getOnPos();
            Puddle puddle = world.get(feet);
            // The owner is immune, and puddles that have expired but are not yet purged are
            // skipped.
            if (puddle == null || puddle.stage < ARMED || puddle.expiresAt <= now
                    || victim.getUUID().equals(puddle.owner)) continue;

            Entity owner = puddle.owner == null ? null : level.getEntity(puddle.owner);
            // The friendly-fire check runs only when the owner is loaded in this level. If the
            // owner is absent, the victim is affected anyway.
            if (owner != null && DamageSources.isFriendlyFireBetween(owner, victim)) continue;
            if (ColorStateManager.blacken(victim, owner, ColorRegistries.DROPLETS.get(), puddle.power, ARMED)) {
                // A puddle is used up only when blacken reports success; otherwise it stays armed
                // for later scans. Removing from the map here is allowed because the loop iterates
                // the entity list, not the map.
                world.remove(feet);
                // Queues a removal entry so clients stop drawing the puddle.
                queue(level, feet, 0, 0L);
            }
        }
    }

    @SubscribeEvent
    public static void chunkSent(ChunkWatchEvent.Sent event) {
        Map<BlockPos, Puddle> world = ACTIVE.get(event.getLevel().dimension());
        if (world == null || world.isEmpty()) return;
        long now = event.getLevel().getGameTime();
        List<BlackPuddlePayload.Entry> entries = new ArrayList<>();
        for (Map.Entry<BlockPos, Puddle> entry : world.entrySet()) {
            // Scans every puddle in the dimension and keeps the live ones whose block lies in the
            // chunk being sent.
            if (entry.getValue().expiresAt > now && new ChunkPos(entry.getKey()).equals(event.getPos())) {
                entries.add(new BlackPuddlePayload.Entry(entry.getKey().asLong(), entry.getValue().stage, entry.getValue().expiresAt));
            }
        }
        if (!entries.isEmpty()) {
            // Only the player receiving the chunk gets this payload, not everyone in the
            // dimension.
            PacketDistributor.sendToPlayer(event.getPlayer(),
                    new BlackPuddlePayload(event.getLevel().dimension().location(), entries));
        }
    }

    @SubscribeEvent public static void stopped(ServerStoppedEvent event) { ACTIVE.clear(); PENDING.clear(); }
    private BlackPuddles() {}
}
