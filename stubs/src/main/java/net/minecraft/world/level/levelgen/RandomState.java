// Stand-in for Minecraft's RandomState: the noise state of world generation (world generation is not modelled).
package net.minecraft.world.level.levelgen;

public final class RandomState {
}
