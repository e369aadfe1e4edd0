// Stand-in for Minecraft's BannerBlockEntity: a banner and its pattern layers.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public class BannerBlockEntity extends BlockEntity {
    private BannerPatternLayers patterns = BannerPatternLayers.EMPTY;

    public BannerBlockEntity(BlockPos pos) {
        super(pos);
    }

    public BannerPatternLayers getPatterns() {
        return patterns;
    }
}
