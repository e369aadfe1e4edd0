// Stand-in for Minecraft's SnowLayerBlock: a thin layer of snow (one layer, which has no collision).
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.Shapes;

public class SnowLayerBlock extends Block {
    protected SnowLayerBlock() {
        super(Shapes.empty(), false, RenderShape.MODEL, false);
    }
}
