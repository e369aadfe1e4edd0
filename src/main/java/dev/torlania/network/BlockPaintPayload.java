/*
 * Sends one paint splat on terrain to clients as a flat sequence of fields. write and read must
 * keep the same field order and widths, since read rebuilds the record purely by position.
 */
package dev.torlania.network;

import dev.torlania.TorlaNia;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * One paint splat on terrain: the hit point and surface normal rather than
 * a block position, plus radius, paint state, seed and expiry time.
 */
public record BlockPaintPayload(ResourceLocation dimension,
                                double x, double y, double z,
                                float nx, float ny, float nz,
                                float radius, int state, int seed,
                                long expiresAt) implements CustomPacketPayload {

    public static final Type<BlockPaintPayload> TYPE = new Type<>(TorlaNia.id("block_paint"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BlockPaintPayload> CODEC =
            CustomPacketPayload.codec(BlockPaintPayload::write, BlockPaintPayload::read);

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeResourceLocation(dimension);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(nx);
        buf.writeFloat(ny);
        buf.writeFloat(nz);
        buf.writeFloat(radius);
        // state goes out as one byte and returns unsigned, so only 0 to 255 survive; 257 would
        // arrive as 1.
        buf.writeByte(state);
        // The seed is sent as a full int rather than a byte, so all of its bits reach the client.
        buf.writeInt(seed);
        buf.writeLong(expiresAt);
    }

    /**
     * The reads mirror write's order; the four consecutive readFloat calls fill nx, ny, nz and
     * then radius.
     */
    private static BlockPaintPayload read(RegistryFriendlyByteBuf buf) {
        return new BlockPaintPayload(buf.readResourceLocation(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.readUnsignedByte(), buf.readInt(), buf.readLong());
    }

    @Override
    public Type<BlockPaintPayload> type() {
        return TYPE;
    }
}
