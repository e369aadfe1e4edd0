// Stand-in for Minecraft's Biome (biomes are not modelled).
package net.minecraft.world.level.biome;

public final class Biome {
}
