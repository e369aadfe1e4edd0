// Stand-in for Minecraft's ReloadableServerRegistries: the data-pack registries reloaded with the server's data (loot tables are read from the data files on the classpath).
package net.minecraft.server;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    public static class Holder {
        /** The loot table with the key, or the empty table when no data file holds it. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return LootTable.load(key.location());
        }
    }

    private ReloadableServerRegistries() {
    }
}
