// Stand-in for NeoForge's PacketDistributor: sends payloads from the server to chosen players.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(List.of(player), payload, payloads);
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(level.players(), payload, payloads);
    }

    /** Every chunk of a level is watched by all its players here (no view distance is modelled). */
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunkPos, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(level.players(), payload, payloads);
    }

    /** The players of the entity's level other than the entity itself. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // NeoForge sends only to players that the server's entity tracker has in range; here,
        // every other player in the same level counts as tracking.
        send(trackers(entity, false), payload, payloads);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(trackers(entity, true), payload, payloads);
    }

    private static List<ServerPlayer> trackers(Entity entity, boolean self) {
        List<ServerPlayer> players = new ArrayList<>();
        if (entity.level() instanceof ServerLevel level) {
            for (ServerPlayer player : level.players()) {
                if (player != entity) {
                    players.add(player);
                }
            }
        }
        if (self && entity instanceof ServerPlayer player) {
            players.add(player);
        }
        return players;
    }

    private static void send(List<ServerPlayer> players, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Each payload is sent on its own, in order, whereas NeoForge joins several payloads into
        // one bundle packet.
        NetworkRegistry.send(payload, players);
        for (CustomPacketPayload other : payloads) {
            NetworkRegistry.send(other, players);
        }
    }

    private PacketDistributor() {
    }
}
