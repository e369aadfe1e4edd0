// Stand-in for Minecraft's LayeredCauldronBlock: a cauldron holding one to three levels of water.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LayeredCauldronBlock extends Block {
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 1, 3);

    protected LayeredCauldronBlock() {
        super(CauldronBlock.SHAPE, false, RenderShape.MODEL, false, LEVEL);
    }

    /** Takes one level of water out; the last one leaves an empty cauldron. */
    public static void lowerFillLevel(BlockState state, Level level, BlockPos pos) {
        int left = state.getValue(LEVEL) - 1;
        level.setBlockAndUpdate(pos, left == 0 ? Blocks.CAULDRON.defaultBlockState() : state.setValue(LEVEL, left));
    }
}
