// Stand-in for Minecraft's SpawnEggItem: an egg that stands for one kind of mob, found by that kind.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class SpawnEggItem extends Item {
    /** The egg of each mob type (NeoForge's deferred eggs are added once their types exist). */
    protected static final Map<EntityType<? extends Mob>, SpawnEggItem> BY_ID = new IdentityHashMap<>();

    @Nullable
    private final EntityType<? extends Mob> defaultType;

    public SpawnEggItem(@Nullable EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor,
                        Properties properties) {
        super(properties);
        this.defaultType = defaultType;
        if (defaultType != null) BY_ID.put(defaultType, this);
    }

    /** The egg of the mob type, or null when it has none. */
    @Nullable
    public static SpawnEggItem byId(@Nullable EntityType<?> type) {
        return BY_ID.get(type);
    }

    /** The mob type the stack spawns. */
    public EntityType<?> getType(ItemStack stack) {
        return getDefaultType();
    }

    protected EntityType<?> getDefaultType() {
        return defaultType;
    }
}
