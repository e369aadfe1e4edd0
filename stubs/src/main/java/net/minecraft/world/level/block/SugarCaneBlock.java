// Stand-in for Minecraft's SugarCaneBlock: sugar cane, a plant with no collision.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.Shapes;

public class SugarCaneBlock extends Block {
    protected SugarCaneBlock() {
        super(Shapes.empty(), false, RenderShape.MODEL, false);
    }
}
