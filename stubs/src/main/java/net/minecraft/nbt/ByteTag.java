// Stand-in for Minecraft's ByteTag: an NBT byte.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private ByteTag(byte value) {
        super(value, TAG_BYTE, 9);
    }

    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }
}
