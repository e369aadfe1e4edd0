// Stand-in for Minecraft's DefaultAttributes: the attribute table of each living entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();
    private static AttributeSupplier living;

    /** Called by the loader with the tables of EntityAttributeCreationEvent/ModificationEvent. */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    /** A living type without a table gets the plain living attributes. */
    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier != null) return supplier;
        supplier = vanilla(type);
        if (supplier != null) {
            SUPPLIERS.put(type, supplier);
            return supplier;
        }
        if (living == null) living = LivingEntity.createLivingAttributes().build();
        return living;
    }

    /** The tables of the vanilla living types the stand-in has. */
    private static AttributeSupplier vanilla(EntityType<?> type) {
        AttributeSupplier.Builder builder = null;
        if (type == EntityType.PLAYER) builder = net.minecraft.world.entity.player.Player.createAttributes();
        else if (type == EntityType.HUSK) builder = net.minecraft.world.entity.monster.Zombie.createAttributes();
        else if (type == EntityType.COW) builder = net.minecraft.world.entity.animal.Cow.createAttributes();
        else if (type == EntityType.SHEEP) builder = net.minecraft.world.entity.animal.Sheep.createAttributes();
        else if (type == EntityType.IRON_GOLEM) builder = net.minecraft.world.entity.animal.IronGolem.createAttributes();
        else if (type == EntityType.WOLF) builder = net.minecraft.world.entity.animal.Wolf.createAttributes();
        else if (type == EntityType.HORSE) builder = net.minecraft.world.entity.animal.horse.Horse.createAttributes();
        else if (type == EntityType.WITHER) builder = net.minecraft.world.entity.boss.wither.WitherBoss.createAttributes();
        return builder == null ? null : builder.build();
    }

    /** The vanilla living types with their own table (for EntityAttributeModificationEvent). */
    public static java.util.List<EntityType<? extends LivingEntity>> vanillaTypes() {
        return java.util.List.of(EntityType.PLAYER, EntityType.HUSK, EntityType.COW, EntityType.SHEEP,
                EntityType.IRON_GOLEM, EntityType.WOLF, EntityType.HORSE, EntityType.WITHER);
    }

}
