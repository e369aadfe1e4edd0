// Stand-in for Minecraft's ReloadableServerRegistries: the data-pack registries reloaded with the server's data (loot tables are not modelled).
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    public static class Holder {
        private final RegistryAccess registries;

        public Holder(RegistryAccess registries) {
            this.registries = registries;
        }

        /** The loot table with the key, or the empty table when none is loaded. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return registries.registry(Registries.LOOT_TABLE).map(r -> r.get(key)).orElse(LootTable.EMPTY);
        }
    }

    private ReloadableServerRegistries() {
    }
}
