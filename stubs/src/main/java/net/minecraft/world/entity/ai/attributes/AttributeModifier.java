// Stand-in for Minecraft's AttributeModifier: an id, an amount and one of three operations.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {

    public enum Operation {
        ADD_VALUE("add_value", 0),
        ADD_MULTIPLIED_BASE("add_multiplied_base", 1),
        ADD_MULTIPLIED_TOTAL("add_multiplied_total", 2);

        private final String name;

        Operation(String name, int id) {
            this.name = name;
        }

        public String getSerializedName() {
            return name;
        }
    }
}
