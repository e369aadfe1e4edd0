// Stand-in for Minecraft's LayeredCauldronBlock: a cauldron holding one to three levels of water.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LayeredCauldronBlock extends Block {
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 1, 3);

    protected LayeredCauldronBlock() {
        super(CauldronBlock.SHAPE, false, RenderShape.MODEL, false, LEVEL);
    }
}
