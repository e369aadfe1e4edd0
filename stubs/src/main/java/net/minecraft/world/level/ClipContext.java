// Stand-in for Minecraft's ClipContext: a ray from one point to another and which shapes stop it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collisionContext) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.collisionContext = collisionContext;
    }

    /** The entity casting the ray; the block shapes modelled here are the same for everyone. */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this(from, to, block, fluid, CollisionContext.empty());
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public VoxelShape getBlockShape(BlockState state, LevelReader level, BlockPos pos) {
        return block.get(state, level, pos, collisionContext);
    }

    /** Which block shape stops the ray. */
    public enum Block {
        /** The collision shape. */
        COLLIDER;

        public VoxelShape get(BlockState state, LevelReader level, BlockPos pos, CollisionContext context) {
            return state.getCollisionShape(level, pos);
        }
    }

    /** Which fluids stop the ray. */
    public enum Fluid {
        NONE
    }
}
