// Stand-in for Minecraft's ServerLevelAccessor: a server world as seen while spawning mobs.
package net.minecraft.world.level;

import net.minecraft.util.RandomSource;

public interface ServerLevelAccessor extends LevelReader {
    RandomSource getRandom();
}
