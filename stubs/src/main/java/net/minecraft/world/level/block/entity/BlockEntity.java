// Stand-in for Minecraft's BlockEntity: the extra data a block keeps at its position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public abstract class BlockEntity {
    protected final BlockPos worldPosition;

    protected BlockEntity(BlockPos pos) {
        this.worldPosition = pos.immutable();
    }

    @javax.annotation.Nullable
    protected net.minecraft.world.level.Level level;

    public BlockPos getBlockPos() {
        return worldPosition;
    }
}
