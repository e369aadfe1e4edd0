// Stand-in for Minecraft's LevelRenderer: its packed light lookup (light is not modelled: everything is fully lit).
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public class LevelRenderer {
    public static int getLightColor(LevelReader level, BlockPos pos) {
        return LightTexture.FULL_BRIGHT;
    }

    public static int getLightColor(LevelReader level, BlockState state, BlockPos pos) {
        return LightTexture.FULL_BRIGHT;
    }
}
