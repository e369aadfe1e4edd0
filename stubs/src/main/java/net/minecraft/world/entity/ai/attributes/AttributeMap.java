// Stand-in for Minecraft's AttributeMap: the live attribute instances of one entity.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute.value());
        if (instance == null) {
            // The no-op callback means changes made to instances created here are never recorded,
            // whereas Minecraft's map passes its own callback, which queues changed attributes for
            // syncing and updates.
            instance = supplier.createInstance(i -> { }, attribute);
            if (instance != null) attributes.put(attribute.value(), instance);
        }
        return instance;
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute.value()) != null || supplier.hasAttribute(attribute);
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute.value());
        return instance != null ? instance.getValue() : supplier.getValue(attribute);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute.value());
        return instance != null ? instance.getBaseValue() : supplier.getBaseValue(attribute);
    }

    /** Base values and permanent modifiers of the attributes in use, by registry id. */
    public ListTag save() {
        ListTag list = new ListTag();
        for (AttributeInstance instance : attributes.values()) {
            ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(instance.getAttribute().value());
            if (id == null) continue;
            CompoundTag entry = new CompoundTag();
            entry.putString("id", id.toString());
            entry.putDouble("base", instance.getBaseValue());
            ListTag modifiers = new ListTag();
            for (AttributeModifier modifier : instance.permanentModifiers()) {
                CompoundTag m = new CompoundTag();
                m.putString("id", modifier.id().toString());
                m.putDouble("amount", modifier.amount());
                m.putString("operation", modifier.operation().getSerializedName());
                modifiers.add(m);
            }
            if (!modifiers.isEmpty()) entry.put("modifiers", modifiers);
            list.add(entry);
        }
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(entry.getString("id"));
            if (id == null) continue;
            // Unknown ids are skipped silently here, whereas Minecraft also skips them but logs a
            // warning.
            Attribute attribute = BuiltInRegistries.ATTRIBUTE.get(id);
            if (attribute == null) continue;
            AttributeInstance instance = getInstance(Holder.direct(attribute));
            if (instance == null) continue;
            instance.setBaseValue(entry.getDouble("base"));
            ListTag modifiers = entry.getList("modifiers", 10);
            for (int j = 0; j < modifiers.size(); j++) {
                CompoundTag m = modifiers.getCompound(j);
                ResourceLocation modifierId = ResourceLocation.tryParse(m.getString("id"));
                if (modifierId == null) continue;
                AttributeModifier.Operation operation = AttributeModifier.Operation.ADD_VALUE;
                for (AttributeModifier.Operation op : AttributeModifier.Operation.values()) {
                    if (op.getSerializedName().equals(m.getString("operation"))) operation = op;
                }
                instance.removeModifier(modifierId);
                instance.addPermanentModifier(new AttributeModifier(modifierId, m.getDouble("amount"), operation));
            }
        }
    }
}
