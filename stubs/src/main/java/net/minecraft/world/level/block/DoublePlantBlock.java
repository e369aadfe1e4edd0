// Stand-in for Minecraft's DoublePlantBlock: a two-block-tall plant (its lower and upper half are two states).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class DoublePlantBlock extends BushBlock {
    public static final EnumProperty<DoubleBlockHalf> HALF =
            EnumProperty.create("half", DoubleBlockHalf.class, DoubleBlockHalf.UPPER, DoubleBlockHalf.LOWER);

    protected DoublePlantBlock(boolean offsetXZ) {
        super(offsetXZ, HALF);
        registerDefaultState(defaultBlockState().setValue(HALF, DoubleBlockHalf.LOWER));
    }
}
