// Stand-in for Minecraft's BannerPatternLayers: the pattern layers of a banner (their patterns are not modelled).
package net.minecraft.world.level.block.entity;

import java.util.List;

public record BannerPatternLayers(List<Object> layers) {
    public static final BannerPatternLayers EMPTY = new BannerPatternLayers(List.of());
}
