// Stand-in for the spell mod's SyncManaPacket: sends a player's current mana to his client.
package io.redspace.ironsspellbooks.network;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.player.ClientMagicData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class SyncManaPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncManaPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "sync_mana"));
    public static final StreamCodec<FriendlyByteBuf, SyncManaPacket> STREAM_CODEC =
            CustomPacketPayload.codec(SyncManaPacket::write, SyncManaPacket::new);

    private final float mana;

    public SyncManaPacket(MagicData magicData) {
        this.mana = magicData.getMana();
    }

    public SyncManaPacket(FriendlyByteBuf buf) {
        this.mana = buf.readFloat();
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeFloat(mana);
    }

    /** On the client: the local player's mana becomes the sent value. */
    public static void handle(SyncManaPacket packet, IPayloadContext context) {
        // ClientMagicData.setMana has an empty body in these stubs, so the sent mana is dropped,
        // unlike the mod, whose client stores it for the local player.
        context.enqueueWork(() -> ClientMagicData.setMana(packet.mana));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
