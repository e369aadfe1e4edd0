// Stand-in for Minecraft's Structure: a kind of structure world generation places (world generation is not modelled, so none generates).
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    private final List<Holder<Biome>> biomes;
    private final TerrainAdjustment terrainAdaptation;

    /**
     * Takes biomes and terrain adaptation directly, unlike the game, where both come from a
     * StructureSettings and biomes are a HolderSet rather than a List.
     */
    protected Structure(List<Holder<Biome>> biomes, TerrainAdjustment terrainAdaptation) {
        this.biomes = biomes;
        this.terrainAdaptation = terrainAdaptation;
    }

    public List<Holder<Biome>> biomes() {
        return biomes;
    }

    public TerrainAdjustment terrainAdaptation() {
        return terrainAdaptation;
    }

    /** The start this structure generates in the chunk; nothing generates here. */
    public StructureStart generate(RegistryAccess registryAccess, ChunkGenerator generator, BiomeSource biomeSource,
                                   RandomState randomState, StructureTemplateManager templates, long seed, ChunkPos chunkPos,
                                   int references, LevelHeightAccessor heightAccessor, Predicate<Holder<Biome>> validBiome) {
        return StructureStart.INVALID_START;
    }
}
