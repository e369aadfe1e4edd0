// Stand-in for Minecraft's LongTag: an NBT long.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private LongTag(long value) {
        super(value, TAG_LONG, 16);
    }

    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }
}
