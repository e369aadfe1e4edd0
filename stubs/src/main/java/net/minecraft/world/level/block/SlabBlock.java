// Stand-in for Minecraft's SlabBlock: a bottom half slab.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.Shapes;

public class SlabBlock extends Block {
    protected SlabBlock() {
        super(Shapes.box(0, 0, 0, 1, 0.5, 1), false, RenderShape.MODEL, false);
    }
}
