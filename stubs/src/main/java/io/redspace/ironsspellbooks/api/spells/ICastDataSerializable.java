// Stand-in for the spell mod's ICastDataSerializable: cast data that is sent to the client in a buffer.
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.network.FriendlyByteBuf;

public interface ICastDataSerializable extends ICastData {
    void writeToBuffer(FriendlyByteBuf buffer);

    void readFromBuffer(FriendlyByteBuf buffer);
}
