// Stand-in for NeoForge's DeferredSpawnEggItem: a spawn egg whose entity type is looked up when needed; common setup files each under its type.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.SpawnEggItem;

public class DeferredSpawnEggItem extends SpawnEggItem {
    private static final List<DeferredSpawnEggItem> MOD_EGGS = new ArrayList<>();
    private final Supplier<? extends EntityType<? extends Mob>> typeSupplier;

    public DeferredSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor, Properties props) {
        super(null, backgroundColor, highlightColor, props);
        this.typeSupplier = type;
        MOD_EGGS.add(this);
    }

    @Override
    public EntityType<? extends Mob> getDefaultType() {
        return typeSupplier.get();
    }

    /** Run in common setup, once the entity types exist: each egg becomes the one SpawnEggItem.byId finds. */
    public static void registerEggs() {
        for (DeferredSpawnEggItem egg : MOD_EGGS) {
            EntityType<? extends Mob> type = egg.getDefaultType();
            if (type != null) BY_ID.put(type, egg);
        }
    }
}
