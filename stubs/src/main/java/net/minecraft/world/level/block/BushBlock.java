// Stand-in for Minecraft's BushBlock: a small plant standing on the ground, with no collision.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;

public class BushBlock extends Block {
    protected BushBlock(boolean offsetXZ, Property<?>... properties) {
        super(Shapes.empty(), false, RenderShape.MODEL, offsetXZ, properties);
    }
}
