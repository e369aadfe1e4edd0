// Stand-in for Minecraft's BiomeSource (biomes are not modelled).
package net.minecraft.world.level.biome;

public class BiomeSource {
}
