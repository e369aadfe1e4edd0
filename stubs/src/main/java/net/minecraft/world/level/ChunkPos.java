// Stand-in for Minecraft's ChunkPos: the position of a 16x16 column of blocks.
package net.minecraft.world.level;

import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public int getMinBlockX() {
        return x << 4;
    }

    public int getMinBlockZ() {
        return z << 4;
    }

    public int getMaxBlockX() {
        return (x << 4) + 15;
    }

    public int getMaxBlockZ() {
        return (z << 4) + 15;
    }

    /**
     * The offset into the chunk is 7 here, but Minecraft's ChunkPos uses 8 for its middle block.
     */
    public BlockPos getMiddleBlockPosition(int y) {
        return new BlockPos(getMinBlockX() + 7, y, getMinBlockZ() + 7);
    }

    /** Every chunk position in the rectangle the two corners span, both included. */
    public static Stream<ChunkPos> rangeClosed(ChunkPos a, ChunkPos b) {
        int minX = Math.min(a.x, b.x), maxX = Math.max(a.x, b.x);
        int minZ = Math.min(a.z, b.z), maxZ = Math.max(a.z, b.z);
        return IntStream.rangeClosed(minX, maxX).boxed()
                .flatMap(x -> IntStream.rangeClosed(minZ, maxZ).mapToObj(z -> new ChunkPos(x, z)));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos other && other.x == x && other.z == z;
    }

    @Override
    public int hashCode() {
        return 31 * x + z;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
