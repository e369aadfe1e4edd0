// Stand-in for Minecraft's AirBlock: empty space.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.shapes.Shapes;

public class AirBlock extends Block {
    AirBlock() {
        super(Shapes.empty(), false, RenderShape.INVISIBLE, false);
    }
}
