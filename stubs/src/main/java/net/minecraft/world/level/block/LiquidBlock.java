// Stand-in for Minecraft's LiquidBlock: a source block of a fluid, which nothing collides with.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;

public class LiquidBlock extends Block {
    private final Fluid fluid;

    protected LiquidBlock(Fluid fluid) {
        super(Shapes.empty(), false, RenderShape.INVISIBLE, false);
        this.fluid = fluid;
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        return fluid.defaultFluidState();
    }
}
