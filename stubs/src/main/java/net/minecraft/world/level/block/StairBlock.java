// Stand-in for Minecraft's StairBlock: a straight bottom stair, its upper half on the side it faces.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class StairBlock extends Block {
    /**
     * Facing is the only property here, so only straight bottom stairs exist; Minecraft's stairs
     * also have half, shape and waterlogged properties.
     */
    public static final DirectionProperty FACING =
            DirectionProperty.create("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);

    protected StairBlock() {
        super(Shapes.empty(), false, RenderShape.MODEL, false, FACING);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, LevelReader level, BlockPos pos) {
        VoxelShape bottom = Shapes.box(0, 0, 0, 1, 0.5, 1);
        VoxelShape step = switch (state.getValue(FACING)) {
            case SOUTH -> Shapes.box(0, 0.5, 0.5, 1, 1, 1);
            case WEST -> Shapes.box(0, 0.5, 0, 0.5, 1, 1);
            case EAST -> Shapes.box(0.5, 0.5, 0, 1, 1, 1);
            default -> Shapes.box(0, 0.5, 0, 1, 1, 0.5);
        };
        return Shapes.or(bottom, step);
    }
}
