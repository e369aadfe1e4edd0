// Stand-in for Minecraft's ShortTag: an NBT short.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private ShortTag(short value) {
        super(value, TAG_SHORT, 10);
    }

    public static ShortTag valueOf(short value) {
        return new ShortTag(value);
    }
}
