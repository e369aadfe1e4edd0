// Stand-in for Minecraft's StructureStart: the pieces one structure generated in a chunk.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(List.of());
    private final List<StructurePiece> pieces;

    public StructureStart(List<StructurePiece> pieces) {
        this.pieces = pieces;
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }

    public List<StructurePiece> getPieces() {
        return pieces;
    }

    public BoundingBox getBoundingBox() {
        if (pieces.isEmpty()) return new BoundingBox(0, 0, 0, 0, 0, 0);
        BoundingBox first = pieces.get(0).getBoundingBox();
        int minX = first.minX(), minY = first.minY(), minZ = first.minZ(), maxX = first.maxX(), maxY = first.maxY(), maxZ = first.maxZ();
        for (StructurePiece piece : pieces) {
            BoundingBox b = piece.getBoundingBox();
            minX = Math.min(minX, b.minX()); minY = Math.min(minY, b.minY()); minZ = Math.min(minZ, b.minZ());
            maxX = Math.max(maxX, b.maxX()); maxY = Math.max(maxY, b.maxY()); maxZ = Math.max(maxZ, b.maxZ());
        }
        return new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public void placeInChunk(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                             RandomSource random, BoundingBox box, ChunkPos chunkPos) {
        // Each piece is checked against its own centre rather than the chunk box and pivots on
        // that centre, unlike the game, which places pieces that intersect box around the first
        // piece's bottom centre.
        for (StructurePiece piece : pieces) {
            if (piece.getBoundingBox().isInside(piece.getBoundingBox().getCenter()))
                piece.postProcess(level, structureManager, generator, random, box, chunkPos, piece.getBoundingBox().getCenter());
        }
    }
}
