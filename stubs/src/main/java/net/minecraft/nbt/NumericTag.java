// Stand-in for Minecraft's NumericTag: a tag holding one number, readable as any number type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    private final Number value;
    private final byte id;
    private final int sizeInBytes;

    protected NumericTag(Number value, byte id, int sizeInBytes) {
        this.value = value;
        this.id = id;
        this.sizeInBytes = sizeInBytes;
    }

    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public int sizeInBytes() {
        return sizeInBytes;
    }

    /**
     * Truncates float and double tags toward zero (-1.5 gives -1), while Minecraft floors them
     * (-1.5 gives -2).
     */
    public long getAsLong() {
        return getAsNumber().longValue();
    }

    public int getAsInt() {
        return getAsNumber().intValue();
    }

    public short getAsShort() {
        return getAsNumber().shortValue();
    }

    public byte getAsByte() {
        return getAsNumber().byteValue();
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    public float getAsFloat() {
        return getAsNumber().floatValue();
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).getAsNumber().equals(getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }

    @Override
    public String toString() {
        return getAsNumber().toString();
    }
}
