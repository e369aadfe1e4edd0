// Stand-in for Minecraft's EntityDataSerializers: the kinds of synced entity values the mod defines.
package net.minecraft.network.syncher;

import net.minecraft.nbt.CompoundTag;

public final class EntityDataSerializers {
    /**
     * These bodies are empty and carry no stream codec, unlike Minecraft, where each serializer
     * also encodes its value for the network.
     */
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() {
    };
    public static final EntityDataSerializer<CompoundTag> COMPOUND_TAG = new EntityDataSerializer<>() {
        @Override
        public CompoundTag copy(CompoundTag value) {
            return value.copy();
        }
    };

    private EntityDataSerializers() {
    }
}
