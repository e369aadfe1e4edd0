package dev.torlania.network;

import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Registers the clientbound payloads and sends an entity's color state and
 * paint splashes to the players tracking it (and to itself). Received
 * payloads are handed to the receivers below on the main thread.
 */
public final class ColorNetwork {

    /** Set by the client; a no-op otherwise. */
    public static Consumer<ColorSyncPayload> visualReceiver = p -> {};
    /** Set by the client; a no-op otherwise. */
    public static Consumer<SplashPayload> splashReceiver = p -> {};
    /** Set by the client; a no-op otherwise. */
    public static Consumer<BlockPaintPayload> blockPaintReceiver = p -> {};
    /** Set by the client; a no-op otherwise. */
    public static Consumer<BlackPuddlePayload> puddleReceiver = p -> {};

    public static void register(RegisterPayloadHandlersEvent event) {
        // All peers must share this version string. Bump it whenever any payload's wire layout
        // changes.
        final var registrar = event.registrar("6");
        // Handlers run on the network thread, so enqueueWork hands each payload to its receiver on
        // the main thread.
        registrar.playToClient(ColorSyncPayload.TYPE, ColorSyncPayload.CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> visualReceiver.accept(payload)));
        registrar.playToClient(SplashPayload.TYPE, SplashPayload.CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> splashReceiver.accept(payload)));
        registrar.playToClient(BlockPaintPayload.TYPE, BlockPaintPayload.CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> blockPaintReceiver.accept(payload)));
        registrar.playToClient(BlackPuddlePayload.TYPE, BlackPuddlePayload.CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> puddleReceiver.accept(payload)));
        // The client draws nothing for a wash; the registration lets PaintWash send it.
        registrar.playToClient(WashPayload.TYPE, WashPayload.CODEC, (payload, ctx) -> {});
    }

    public static ColorSyncPayload snapshot(LivingEntity entity, ColorData colors) {
        // The enum's ordinal is sent, so reordering its constants changes what clients see. The
        // display state and the three counts each go as one byte, 0..255. The collapse start is -1
        // when the entity is not black.
        return new ColorSyncPayload(entity.level().dimension().location(), entity.getId(), entity.getUUID(),
                colors.display().ordinal(),
                colors.component(BaseColor.RED).count(),
                colors.component(BaseColor.GREEN).count(),
                colors.component(BaseColor.BLUE).count(),
                colors.visibleUntil(),
                colors.isBlack() ? colors.blackStartedAt : -1,
                colors.detonateAt,
                colors.carapace,
                colors.blackStacks,
                colors.grayUntil > 0);
    }

    public static void sync(LivingEntity entity, ColorData colors) {
        // This includes the entity itself when it is a player.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, snapshot(entity, colors));
    }

    /** Sends the entity's state to a single player. */
    public static void tracking(ServerPlayer player, LivingEntity entity, ColorData colors) {
        PacketDistributor.sendToPlayer(player, snapshot(entity, colors));
    }

    public static void splash(LivingEntity entity, int rgb, int mode, int count) {
        // The splash is centered on the middle of the bounding box.
        var center = entity.getBoundingBox().getCenter();
        // Capped at 32 particles, and the count must also fit in one byte on the wire.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, new SplashPayload(
                entity.level().dimension().location(), center.x, center.y, center.z,
                entity.getBbWidth(), entity.getBbHeight(), rgb, mode, Math.min(32, count)));
    }

    private ColorNetwork() {
    }
}
