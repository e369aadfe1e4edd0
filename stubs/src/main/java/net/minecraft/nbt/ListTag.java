// Stand-in for Minecraft's ListTag: an NBT list whose elements share one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public ListTag() {
    }

    /** The type id of the elements (TAG_END while empty). */
    public int getElementType() {
        return type;
    }

    private boolean accepts(Tag tag) {
        if (tag.getId() == TAG_END) return false;
        return type == TAG_END || type == tag.getId();
    }

    @Override
    public boolean add(Tag tag) {
        // Returns false and drops a tag whose type does not match. Minecraft's ListTag throws
        // UnsupportedOperationException here, so callers such as NbtOps.createList silently lose
        // such elements in this stub.
        if (!accepts(tag)) return false;
        type = tag.getId();
        list.add(tag);
        return true;
    }

    @Override
    public void add(int index, Tag tag) {
        if (!accepts(tag)) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
        type = tag.getId();
        list.add(index, tag);
    }

    @Override
    public Tag set(int index, Tag tag) {
        // Also lets a one-element list take a tag of another type and switches its element type.
        // Minecraft's ListTag throws unless the type matches.
        if (!accepts(tag) && !(list.size() == 1 && tag.getId() != TAG_END)) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        }
        type = tag.getId();
        return list.set(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag old = list.remove(index);
        if (list.isEmpty()) type = TAG_END;
        return old;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public double getDouble(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof DoubleTag d ? d.getAsDouble() : 0.0;
    }

    public float getFloat(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof FloatTag f ? f.getAsFloat() : 0.0F;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.add(tag.copy());
        return copy;
    }

    @Override
    public int sizeInBytes() {
        int size = 37 + 4 * list.size();
        for (Tag tag : list) size += tag.sizeInBytes();
        return size;
    }
}
