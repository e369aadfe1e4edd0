// Stand-in for Minecraft's DoubleTag: an NBT double.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private DoubleTag(double value) {
        super(value, TAG_DOUBLE, 16);
    }

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }
}
