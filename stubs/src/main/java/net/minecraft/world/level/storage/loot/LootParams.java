// Stand-in for Minecraft's LootParams: the level and the named values a loot roll is given.
package net.minecraft.world.level.storage.loot;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    private final ServerLevel level;

    private LootParams(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new LinkedHashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        /** Checks that every value the set requires is given, as the game does. */
        public LootParams create(LootContextParamSet set) {
            for (LootContextParam<?> required : set.getRequired())
                if (!params.containsKey(required)) throw new IllegalArgumentException("Missing required parameters: " + required);
            return new LootParams(level);
        }
    }
}
