// Stand-in for NeoForge's NetworkRegistry: the registered payloads; a send goes through the payload's codec.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, String version) {
    }

    private static final Map<ResourceLocation, Entry<?>> PAYLOADS = new HashMap<>();

    /** The client running in this process, if any: which server player it is, and its main thread. */
    private static Predicate<ServerPlayer> localPlayer;
    private static Executor clientThread;
    /** What that client sent its server player, handled on the server's next tick. */
    private static final Queue<Consumer<ServerPlayer>> fromClient = new ConcurrentLinkedQueue<>();

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {
        if (PAYLOADS.containsKey(type.id())) {
            throw new IllegalArgumentException("Payload " + type.id() + " is already registered");
        }
        PAYLOADS.put(type.id(), new Entry<>(codec, handler, version));
    }

    /** Connects an in-process client: payloads sent to the player it plays as reach its handlers. */
    public static void connectLocalClient(Predicate<ServerPlayer> isClientPlayer, Executor clientMainThread) {
        localPlayer = isClientPlayer;
        clientThread = clientMainThread;
    }

    public static void disconnectLocalClient() {
        localPlayer = null;
        clientThread = null;
        fromClient.clear();
    }

    /** A vanilla packet from the in-process client (if one is connected): its server part runs on its server player. */
    public static void sendToServer(Consumer<ServerPlayer> serverPart) {
        if (localPlayer != null) fromClient.add(serverPart);
    }

    /** The server's tick of a level: the in-process client's packets reach its player, if that player is among these. */
    public static void receiveFromClient(Iterable<ServerPlayer> players) {
        Predicate<ServerPlayer> local = localPlayer;
        if (local == null || fromClient.isEmpty()) {
            return;
        }
        for (ServerPlayer player : players) {
            if (local.test(player)) {
                for (Consumer<ServerPlayer> part; (part = fromClient.poll()) != null; ) part.accept(player);
                return;
            }
        }
    }

    /**
     * Sends a payload to the players: it is written with its registered codec into a buffer and read
     * back, then the copy is handed to the handler of an in-process client among them.
     */
    public static void send(CustomPacketPayload payload, Iterable<ServerPlayer> players) {
        CustomPacketPayload received = roundTrip(payload);
        Predicate<ServerPlayer> local = localPlayer;
        if (local == null) {
            return;
        }
        for (ServerPlayer player : players) {
            if (local.test(player)) {
                handle(received);
                return;
            }
        }
    }

    /**
     * A vanilla packet (not a payload) to the players: its client part runs on the client's main
     * thread when the in-process client is among them.
     */
    public static void sendVanilla(Iterable<ServerPlayer> players, Runnable clientPart) {
        Predicate<ServerPlayer> local = localPlayer;
        if (local == null) {
            return;
        }
        for (ServerPlayer player : players) {
            if (local.test(player)) {
                clientThread.execute(clientPart);
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T roundTrip(T payload) {
        Entry<T> entry = (Entry<T>) PAYLOADS.get(payload.type().id());
        if (entry == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered; it cannot be sent");
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(),
                RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
        try {
            entry.codec().encode(buffer, payload);
            T decoded = entry.codec().decode(buffer);
            if (buffer.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left "
                        + buffer.readableBytes() + " bytes unread");
            }
            return decoded;
        } finally {
            buffer.release();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(T payload) {
        Entry<T> entry = (Entry<T>) PAYLOADS.get(payload.type().id());
        Executor executor = clientThread;
        IPayloadContext context = task -> CompletableFuture.runAsync(task, executor);
        entry.handler().handle(payload, context);
    }

    private NetworkRegistry() {
    }
}
