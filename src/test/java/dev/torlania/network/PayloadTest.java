/*
 * Checks that the color payloads, once sent to a player over a local client connection, reach the
 * ColorNetwork receivers equal to what was sent, and that the puddle codec reads no more than 4096
 * entries. The first test points all four static receivers at one shared list. It then connects a
 * local client for the single fake player and compares the list with the sent payloads. The
 * connection is closed in a finally block.
 */
package dev.torlania.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;
import dev.torlania.Host;
import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

/** Job A10: the client payloads are registered, reach their receivers, and each codec round-trips. */
class PayloadTest {
    /**
     * Dimension id that every payload here carries to name its level.
     */
    private static final ResourceLocation OVERWORLD = ResourceLocation.parse("minecraft:overworld");

    @Test
    void a10PayloadsReachTheirReceiversUnchanged() {
        ServerLevel level = Host.level();
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "client"));
        List<Object> received = new ArrayList<>();
        // All four receivers feed one list, so it keeps the overall send order across payload
        // types.
        Consumer<Object> into = received::add;
        ColorNetwork.visualReceiver = into::accept;
        ColorNetwork.splashReceiver = into::accept;
        ColorNetwork.blockPaintReceiver = into::accept;
        ColorNetwork.puddleReceiver = into::accept;
        // Runnable::run runs handlers on the sending thread, so each payload is in the list by the
        // time sendToPlayer returns. The predicate limits the local client to this one player.
        NetworkRegistry.connectLocalClient(p -> p == player, Runnable::run);
        try {
            List<CustomPacketPayload> sent = List.of(
                    new ColorSyncPayload(OVERWORLD, 7, UUID.randomUUID(), 8, 3, 0, 1, 120, -1, 0, true, 3, false),
                    new SplashPayload(OVERWORLD, 1.5, 64, -3, .6f, 1.8f, 0xED2438, 2, 32),
                    new BlockPaintPayload(OVERWORLD, 1, 2, 3, 0, 1, 0, 2.5f, 4, 99, 700),
                    new BlackPuddlePayload(OVERWORLD, List.of(new BlackPuddlePayload.Entry(42L, 2, 300))));
            for (CustomPacketPayload payload : sent) PacketDistributor.sendToPlayer(player, payload);
            // Passes only if the payloads' equals compares field values, which is what makes the
            // encode and decode trip visible.
            assertEquals(sent, received);
            // No receiver is set for this type here, so this only checks that sending a
            // WashPayload completes without throwing.
            PacketDistributor.sendToPlayer(player, new WashPayload(OVERWORLD, 0, 1, 0, .6f, 1.8f, 4, true));
        } finally {
            // Disconnecting in finally stops a failed assertion from leaving the local client
            // attached for later tests.
            NetworkRegistry.disconnectLocalClient();
        }
    }

    @Test
    void a10PuddleListReadIsCappedAt4096() {
        List<BlackPuddlePayload.Entry> entries = new ArrayList<>();
        // 4097 entries, one more than the read cap.
        for (long i = 0; i < 4097; i++) entries.add(new BlackPuddlePayload.Entry(i, 1, 20));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), null);
        BlackPuddlePayload.CODEC.encode(buf, new BlackPuddlePayload(OVERWORLD, entries));
        // Decoding keeps entries 0 to 4095 and drops the 4097th, so the result equals the first
        // 4096 sent.
        assertEquals(entries.subList(0, 4096), BlackPuddlePayload.CODEC.decode(buf).entries());
    }
}
