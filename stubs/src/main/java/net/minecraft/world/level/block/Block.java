// Stand-in for Minecraft's Block: a kind of block, with its collision shape and how it is drawn.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    /** setBlock flag: send the change to clients. */
    public static final int UPDATE_CLIENTS = 2;

    /** Every block state handed an id so far, by id. */
    private static final List<BlockState> STATE_IDS = new ArrayList<>();
    /** How far a randomly offset plant may stand from its cell's centre. */
    private static final double MAX_HORIZONTAL_OFFSET = 0.25;

    private final VoxelShape collisionShape;
    private final boolean solidRender;
    private final RenderShape renderShape;
    private final boolean offsetXZ;
    private BlockState defaultState;

    /**
     * @param collisionShape what entities and rays bump into
     * @param solidRender    an opaque full cube that hides its neighbours' faces
     * @param offsetXZ       drawn at a position-dependent horizontal offset, as flowers and grass are
     * @param properties     the properties of its states; each starts at its first value
     */
    protected Block(VoxelShape collisionShape, boolean solidRender, RenderShape renderShape, boolean offsetXZ,
                    Property<?>... properties) {
        this.collisionShape = collisionShape;
        this.solidRender = solidRender;
        this.renderShape = renderShape;
        this.offsetXZ = offsetXZ;
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties) values.put(property, property.getPossibleValues().get(0));
        this.defaultState = new BlockState(this, values);
    }

    /** Sets the state the block is placed in by default. */
    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    /** A plain opaque full cube. */
    static Block cube() {
        return new Block(Shapes.block(), true, RenderShape.MODEL, false);
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    /** The numeric id of a block state (stable for the run). */
    public static synchronized int getId(BlockState state) {
        int id = STATE_IDS.indexOf(state);
        if (id < 0) {
            STATE_IDS.add(state);
            id = STATE_IDS.size() - 1;
        }
        return id;
    }

    /** Whether the shape covers the whole face of the block on the side dir. */
    /** A face is drawn unless the neighbour's shape fully covers it. */
    public static boolean shouldRenderFace(net.minecraft.world.level.block.state.BlockState state,
                                           net.minecraft.world.level.LevelReader level, net.minecraft.core.BlockPos pos,
                                           Direction face, net.minecraft.core.BlockPos neighbor) {
        net.minecraft.world.level.block.state.BlockState other = level.getBlockState(neighbor);
        return !isFaceFull(other.getCollisionShape(level, neighbor), face.getOpposite());
    }

    public static boolean isFaceFull(VoxelShape shape, Direction dir) {
        Direction.Axis axis = dir.getAxis();
        boolean positive = dir.getAxisDirection() == Direction.AxisDirection.POSITIVE;
        Direction.Axis[] others = switch (axis) {
            case X -> new Direction.Axis[]{Direction.Axis.Y, Direction.Axis.Z};
            case Y -> new Direction.Axis[]{Direction.Axis.X, Direction.Axis.Z};
            case Z -> new Direction.Axis[]{Direction.Axis.X, Direction.Axis.Y};
        };
        // The boxes that reach the face's plane, as rectangles in that plane
        List<double[]> rects = new ArrayList<>();
        for (AABB box : shape.toAabbs()) {
            boolean onFace = positive ? box.max(axis) >= 1 - 1.0E-7 : box.min(axis) <= 1.0E-7;
            if (onFace) {
                rects.add(new double[]{box.min(others[0]), box.max(others[0]), box.min(others[1]), box.max(others[1])});
            }
        }
        if (rects.isEmpty()) return false;
        // Every cell of the grid made by the rectangles' edges must lie in some rectangle.
        List<Double> us = edges(rects, 0);
        List<Double> vs = edges(rects, 2);
        for (int i = 0; i + 1 < us.size(); i++) {
            for (int j = 0; j + 1 < vs.size(); j++) {
                double u = (us.get(i) + us.get(i + 1)) / 2;
                double v = (vs.get(j) + vs.get(j + 1)) / 2;
                boolean covered = false;
                for (double[] r : rects) {
                    if (u >= r[0] && u <= r[1] && v >= r[2] && v <= r[3]) {
                        covered = true;
                        break;
                    }
                }
                if (!covered) return false;
            }
        }
        return true;
    }

    /** The distinct edge coordinates along one axis of the face, clamped to 0..1, with 0 and 1. */
    private static List<Double> edges(List<double[]> rects, int index) {
        TreeSet<Double> set = new TreeSet<>();
        set.add(0.0);
        set.add(1.0);
        for (double[] r : rects) {
            set.add(Math.clamp(r[index], 0.0, 1.0));
            set.add(Math.clamp(r[index + 1], 0.0, 1.0));
        }
        return new ArrayList<>(set);
    }

    /** Using an item on the block; a plain block leaves the use to the item. */
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, @Nullable Player player,
                                       InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public VoxelShape getCollisionShape(BlockState state, LevelReader level, BlockPos pos) {
        return collisionShape;
    }

    public boolean isSolidRender(BlockState state) {
        return solidRender;
    }

    public RenderShape getRenderShape(BlockState state) {
        return renderShape;
    }

    /** The fluid the block holds: none for most blocks. */
    public FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    /**
     * The drawing offset of the block at pos: none for most blocks; for flowers and grass a fixed
     * jitter of up to a quarter block in X and Z, computed from the cell's column.
     */
    public Vec3 getOffset(BlockState state, BlockPos pos) {
        if (!offsetXZ) return Vec3.ZERO;
        long h = seed(pos.getX(), 0, pos.getZ());
        double x = ((h & 15L) / 15.0 - 0.5) * 0.5;
        double z = ((h >> 8 & 15L) / 15.0 - 0.5) * 0.5;
        return new Vec3(Math.clamp(x, -MAX_HORIZONTAL_OFFSET, MAX_HORIZONTAL_OFFSET), 0,
                Math.clamp(z, -MAX_HORIZONTAL_OFFSET, MAX_HORIZONTAL_OFFSET));
    }

    /** A fixed pseudo-random number of the block position (for drawing variations). */
    public long getSeed(BlockState state, BlockPos pos) {
        return seed(pos.getX(), pos.getY(), pos.getZ());
    }

    private static long seed(int x, int y, int z) {
        long h = x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL ^ y * 0x165667B19E3779F9L;
        h ^= h >>> 29;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 32;
        return h;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
