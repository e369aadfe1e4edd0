// Stand-in for Minecraft's TooltipFlag: whether a tooltip is drawn in normal or advanced mode.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
