/*
 * Describes one burst of paint particles around an entity: center, box size, color, mode and
 * particle count. write and read must agree on order and widths, since read rebuilds the record by
 * position.
 */
package dev.torlania.network;

import dev.torlania.TorlaNia;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * One paint burst around an entity: its center and size, the paint color,
 * the splash mode and the particle count.
 */
public record SplashPayload(ResourceLocation dimension,
                            double x, double y, double z,
                            float width, float height,
                            int rgb,
                            int mode,
                            int count) implements CustomPacketPayload {

    public static final Type<SplashPayload> TYPE = new Type<>(TorlaNia.id("splash"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SplashPayload> CODEC =
            CustomPacketPayload.codec(SplashPayload::write, SplashPayload::read);

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeResourceLocation(dimension);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(width);
        buf.writeFloat(height);
        buf.writeInt(rgb);
        // mode and count are single bytes read back unsigned; ColorNetwork.splash caps count at
        // 32, well inside that range.
        buf.writeByte(mode);
        buf.writeByte(count);
    }

    /**
     * Reads mirror write: three doubles, two floats, the int color, then the two unsigned bytes.
     */
    private static SplashPayload read(RegistryFriendlyByteBuf buf) {
        return new SplashPayload(buf.readResourceLocation(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readFloat(), buf.readInt(), buf.readUnsignedByte(), buf.readUnsignedByte());
    }

    @Override
    public Type<SplashPayload> type() {
        return TYPE;
    }
}
