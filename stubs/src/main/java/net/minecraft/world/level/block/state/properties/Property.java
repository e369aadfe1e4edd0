// Stand-in for Minecraft's Property: a named property of block states and the values it can take.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    /** The values the property can take; the first is the default. */
    public abstract List<T> getPossibleValues();

    @Override
    public String toString() {
        return name;
    }
}
