// Stand-in for Minecraft's LootContextParamSet: the values a kind of loot roll requires.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public record LootContextParamSet(Set<LootContextParam<?>> getRequired) {
}
