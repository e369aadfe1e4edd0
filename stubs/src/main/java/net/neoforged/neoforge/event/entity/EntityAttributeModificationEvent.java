// Stand-in for NeoForge's EntityAttributeModificationEvent: adds attributes to existing living types' tables.
package net.neoforged.neoforge.event.entity;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> builders;

    /** One builder per living type, already holding that type's table; the caller builds them after. */
    public EntityAttributeModificationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> builders) {
        this.builders = builders;
    }

    /** Adds the attribute at its default value. */
    public void add(EntityType<? extends LivingEntity> entityType, Holder<Attribute> attribute) {
        builder(entityType).add(attribute);
    }

    public List<EntityType<? extends LivingEntity>> getTypes() {
        return List.copyOf(builders.keySet());
    }

    private AttributeSupplier.Builder builder(EntityType<? extends LivingEntity> entityType) {
        AttributeSupplier.Builder builder = builders.get(entityType);
        if (builder == null) {
            throw new IllegalArgumentException("No attribute table for entity type " + entityType);
        }
        return builder;
    }
}
