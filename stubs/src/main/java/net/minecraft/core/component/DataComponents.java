// Stand-in for Minecraft's DataComponents: the vanilla item data kinds the mod reads and writes.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.DyedItemColor;

public class DataComponents {
    public static final DataComponentType<DyedItemColor> DYED_COLOR =
            register("dyed_color", DataComponentType.<DyedItemColor>builder().build());

    private static <T> DataComponentType<T> register(String name, DataComponentType<T> type) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name), type);
    }
}
