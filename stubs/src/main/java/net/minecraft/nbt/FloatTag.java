// Stand-in for Minecraft's FloatTag: an NBT float.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private FloatTag(float value) {
        super(value, TAG_FLOAT, 12);
    }

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }
}
