// Stand-in for Minecraft's CauldronBlock: an empty cauldron.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CauldronBlock extends Block {
    /** Four walls two pixels thick, a floor three pixels up and four corner legs. */
    static final VoxelShape SHAPE = Shapes.or(Shapes.box(0, 0.1875, 0, 0.125, 1, 1), Shapes.box(0.875, 0.1875, 0, 1, 1, 1),
            Shapes.box(0.125, 0.1875, 0, 0.875, 1, 0.125), Shapes.box(0.125, 0.1875, 0.875, 0.875, 1, 1),
            Shapes.box(0.125, 0.1875, 0.125, 0.875, 0.25, 0.875),
            Shapes.box(0, 0, 0, 0.25, 0.1875, 0.25), Shapes.box(0.75, 0, 0, 1, 0.1875, 0.25),
            Shapes.box(0, 0, 0.75, 0.25, 0.1875, 1), Shapes.box(0.75, 0, 0.75, 1, 0.1875, 1));

    protected CauldronBlock() {
        super(SHAPE, false, RenderShape.MODEL, false);
    }
}
