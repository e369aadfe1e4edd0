// Stand-in for Minecraft's PoolElementStructurePiece: a structure piece placed from a template pool element.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

public class PoolElementStructurePiece extends StructurePiece {
    private final StructurePoolElement element;

    /**
     * Takes only the element and box, unlike the game's constructor, which also sets the piece's
     * position, rotation and ground level delta.
     */
    public PoolElementStructurePiece(StructurePoolElement element, BoundingBox boundingBox) {
        super(boundingBox);
        this.element = element;
    }

    public StructurePoolElement getElement() {
        return element;
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        place(level, structureManager, generator, random, box, pivot, false);
    }

    /** Places the element's template (templates are not loaded here, so nothing is placed). */
    public void place(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                      RandomSource random, BoundingBox box, BlockPos pivot, boolean keepJigsaws) {
    }
}
