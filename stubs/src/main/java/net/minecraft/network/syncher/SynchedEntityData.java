// Stand-in for Minecraft's SynchedEntityData: an entity's synced values, by accessor id; a change tells the entity.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final int MAX_ID_VALUE = 254;
    private static final Map<Class<?>, Integer> ID_POOL = new HashMap<>();

    private final Entity entity;
    private final DataItem<?>[] items;

    private SynchedEntityData(Entity entity, DataItem<?>[] items) {
        this.entity = entity;
        this.items = items;
    }

    /**
     * A new accessor for the class: its id follows the last id taken by the class or its nearest
     * superclass that defined one, so a subclass's values come after its parents'.
     */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends Entity> type,
                                                                  EntityDataSerializer<T> serializer) {
        int id;
        if (ID_POOL.containsKey(type)) {
            id = ID_POOL.get(type) + 1;
        } else {
            int last = -1;
            for (Class<?> c = type.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (ID_POOL.containsKey(c)) {
                    last = ID_POOL.get(c);
                    break;
                }
            }
            id = last + 1;
        }
        if (id > MAX_ID_VALUE) {
            throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + MAX_ID_VALUE + ")");
        }
        ID_POOL.put(type, id);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
        DataItem<?> item = accessor.id() < items.length ? items[accessor.id()] : null;
        if (item == null) throw new IllegalArgumentException("Unknown data accessor " + accessor.id() + " for " + entity);
        return (DataItem<T>) item;
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return item(accessor).value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    /** Stores the value; when it differs (or force is set) the entity hears of the change. */
    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = item(accessor);
        if (force || !Objects.equals(value, item.value)) {
            item.value = value;
            item.dirty = true;
            entity.onSyncedDataUpdated(accessor);
        }
    }

    /** The values that differ from their defaults, or null when none does. */
    public java.util.List<DataValue<?>> getNonDefaultValues() {
        java.util.List<DataValue<?>> values = null;
        for (DataItem<?> item : items) {
            if (item != null && !Objects.equals(item.value, item.initialValue)) {
                if (values == null) values = new java.util.ArrayList<>();
                values.add(item.value());
            }
        }
        return values;
    }

    /** Takes values sent by the other side; the entity hears of each. */
    public void assignValues(java.util.List<DataValue<?>> values) {
        for (DataValue<?> value : values) assign(value);
    }

    @SuppressWarnings("unchecked")
    private <T> void assign(DataValue<T> value) {
        DataItem<?> raw = value.id() < items.length ? items[value.id()] : null;
        if (raw == null) throw new IllegalStateException("Invalid entity data item id " + value.id() + " for " + entity);
        DataItem<T> item = (DataItem<T>) raw;
        item.value = value.serializer().copy(value.value());
        entity.onSyncedDataUpdated(item.accessor);
    }

    /** One synced value as sent: its id, serializer and value. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }

    private static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        final T initialValue;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initialValue = accessor.serializer().copy(value);
            this.value = value;
        }

        DataValue<T> value() {
            return new DataValue<>(accessor.id(), accessor.serializer(), accessor.serializer().copy(value));
        }
    }

    /** Collects the entity's values with their defaults while it is constructed. */
    public static class Builder {
        private final Entity entity;
        private final Map<Integer, DataItem<?>> items = new HashMap<>();

        public Builder(Entity entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            int id = accessor.id();
            if (id > MAX_ID_VALUE) {
                throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + MAX_ID_VALUE + ")");
            }
            if (items.containsKey(id)) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
            items.put(id, new DataItem<>(accessor, value));
            return this;
        }

        public SynchedEntityData build() {
            int size = items.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
            DataItem<?>[] array = new DataItem<?>[size];
            items.forEach((id, item) -> array[id] = item);
            return new SynchedEntityData(entity, array);
        }
    }
}
