/*
 * Serializes one living entity's color state for clients. write and read handle the fields by
 * position, in record order, so adding or reordering a component means changing both. The entity
 * is sent both by numeric id and by UUID, alongside its dimension.
 */
package dev.torlania.network;

import dev.torlania.TorlaNia;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Color state of one living entity: display state, red/green/blue counts,
 * visibility deadline, black collapse start (-1 when not black), detonation
 * time, carapace, black stacks and whether it is gray.
 */
public record ColorSyncPayload(
        ResourceLocation dimension,
        int entityId,
        UUID uuid,
        int state,
        int red,
        int green,
        int blue,
        long expiresAt,
        long collapseAt,
        long detonateAt,
        boolean carapace,
        int black,
        boolean gray) implements CustomPacketPayload {

    public static final Type<ColorSyncPayload> TYPE = new Type<>(TorlaNia.id("color_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ColorSyncPayload> CODEC =
            CustomPacketPayload.codec(ColorSyncPayload::write, ColorSyncPayload::read);

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeResourceLocation(dimension);
        buf.writeVarInt(entityId);
        buf.writeUUID(uuid);
        // The five int fields state, red, green, blue and black each go out as one byte and come
        // back unsigned, so values must stay within 0 to 255; a count of 256 would arrive as 0.
        buf.writeByte(state);
        buf.writeByte(red);
        buf.writeByte(green);
        buf.writeByte(blue);
        buf.writeLong(expiresAt);
        // collapseAt is a full long, so its -1 marker for a non-black entity survives the trip
        // unchanged.
        buf.writeLong(collapseAt);
        buf.writeLong(detonateAt);
        buf.writeBoolean(carapace);
        buf.writeByte(black);
        buf.writeBoolean(gray);
    }

    /**
     * Each readUnsignedByte here lines up with a writeByte in write, in the same order.
     */
    private static ColorSyncPayload read(RegistryFriendlyByteBuf buf) {
        return new ColorSyncPayload(buf.readResourceLocation(), buf.readVarInt(), buf.readUUID(),
                buf.readUnsignedByte(), buf.readUnsignedByte(), buf.readUnsignedByte(), buf.readUnsignedByte(),
                buf.readLong(), buf.readLong(), buf.readLong(),
                buf.readBoolean(), buf.readUnsignedByte(), buf.readBoolean());
    }

    @Override
    public Type<ColorSyncPayload> type() {
        return TYPE;
    }
}
