/*
 * Sends a wash event to clients: the dimension, the entity's position and bounding-box size, the
 * display state it had before clearing, and whether water or rain did it. CODEC routes encoding
 * through write and decoding through read, so both must walk the fields in the same order. TYPE
 * registers the channel under TorlaNia.id("wash").
 */
package dev.torlania.network;

import dev.torlania.TorlaNia;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Paint was washed off an entity (by rain, or by water when {@code water} is set); carries where and what it looked like. */
public record WashPayload(ResourceLocation dimension, double x, double y, double z,
                          float width, float height, int state, boolean water) implements CustomPacketPayload {

    public static final Type<WashPayload> TYPE = new Type<>(TorlaNia.id("wash"));
    public static final StreamCodec<RegistryFriendlyByteBuf, WashPayload> CODEC = CustomPacketPayload.codec(
            (payload, buf) -> payload.write(buf), buf -> read(buf));

    /**
     * Field order here is the wire format and must match read exactly. The state goes out as one
     * byte, so only its low 8 bits are kept.
     */
    private void write(RegistryFriendlyByteBuf b) {
        b.writeResourceLocation(dimension);
        b.writeDouble(x);
        b.writeDouble(y);
        b.writeDouble(z);
        b.writeFloat(width);
        b.writeFloat(height);
        b.writeByte(state);
        b.writeBoolean(water);
    }

    /**
     * Arguments are evaluated left to right and so follow write's order. readUnsignedByte returns
     * the state in the range 0..255, so a state written as 200 comes back as 200 rather than -56.
     */
    private static WashPayload read(RegistryFriendlyByteBuf b) {
        return new WashPayload(b.readResourceLocation(), b.readDouble(), b.readDouble(), b.readDouble(),
                b.readFloat(), b.readFloat(), b.readUnsignedByte(), b.readBoolean());
    }

    @Override
    public Type<WashPayload> type() {
        return TYPE;
    }
}
