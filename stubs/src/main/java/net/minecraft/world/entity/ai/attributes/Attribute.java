// Stand-in for Minecraft's Attribute: a named number with a default value that entities carry.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue;

    protected Attribute(String descriptionId, double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public Attribute setSyncable(boolean syncable) {
        return this;
    }

    public double sanitizeValue(double value) {
        return value;
    }
}
