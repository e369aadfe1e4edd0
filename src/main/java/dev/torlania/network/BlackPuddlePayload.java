/*
 * Carries every black puddle of one dimension to clients in one packet. write puts the dimension,
 * a varint count and, per entry, a long, a byte and a long; the codec's reader consumes them in
 * that same order, so the two must change together.
 */
package dev.torlania.network;

import dev.torlania.TorlaNia;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The black puddles of one dimension: per puddle a packed position, a stage
 * and an expiry time. Reading caps the entry count at 4096.
 */
public record BlackPuddlePayload(ResourceLocation dimension,
                                 java.util.List<Entry> entries) implements CustomPacketPayload {

    public record Entry(long pos, int stage, long expiresAt) {
    }

    public static final Type<BlackPuddlePayload> TYPE = new Type<>(TorlaNia.id("black_puddles"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BlackPuddlePayload> CODEC =
            CustomPacketPayload.codec(BlackPuddlePayload::write,
                    buf -> {
                        var dim = buf.readResourceLocation();
                        // The list is presized with the capped count, so a huge claimed count
                        // cannot force a huge allocation.
                        int count = Math.min(buf.readVarInt(), 4096);
                        var list = new java.util.ArrayList<Entry>(count);
                        for (int i = 0; i < count; i++) {
                            list.add(new Entry(buf.readLong(), buf.readUnsignedByte(), buf.readLong()));
                        }
                        return new BlackPuddlePayload(dim, list);
                    });

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeResourceLocation(dimension);
        buf.writeVarInt(entries.size());
        for (var e : entries) {
            buf.writeLong(e.pos());
            // stage travels as one byte and is read back unsigned, so only 0 to 255 round-trips;
            // 300, for example, arrives as 44.
            buf.writeByte(e.stage());
            buf.writeLong(e.expiresAt());
        }
    }

    @Override
    public Type<BlackPuddlePayload> type() {
        // The constant TYPE lets the registrar match this payload to its codec.
        return TYPE;
    }
}
