// Stand-in for Minecraft's ServerLevelAccessor: a server world as seen while spawning mobs.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;

public interface ServerLevelAccessor extends LevelReader {
    ServerLevel getLevel();

    RandomSource getRandom();

    DifficultyInstance getCurrentDifficultyAt(BlockPos pos);
}
