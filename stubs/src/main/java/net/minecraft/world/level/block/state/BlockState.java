// Stand-in for Minecraft's BlockState: one state of a block (its property values), asked for its shape and looks.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(net.minecraft.tags.TagKey<Block> tag) {
        return net.minecraft.core.registries.BuiltInRegistries.BLOCK.wrapAsHolder(block).is(tag);
    }

    /** Whether its collision shape is the full block. */
    public boolean isCollisionShapeFullBlock(LevelReader level, BlockPos pos) {
        VoxelShape shape = getCollisionShape(level, pos);
        if (shape.isEmpty()) return false;
        net.minecraft.world.phys.AABB box = shape.bounds();
        // The single-box test means a shape whose toAabbs lists several boxes counts as not full
        // here; Minecraft compares the shape itself with the full cube.
        return box.minX == 0 && box.minY == 0 && box.minZ == 0 && box.maxX == 1 && box.maxY == 1 && box.maxZ == 1
                && shape.toAabbs().size() == 1;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block instanceof AirBlock;
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.getValueClass().cast(value);
    }

    /** The state of the same block with the property set to the value. */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        // Each call builds a new state that equals compares by value; Minecraft hands back the one
        // shared instance for each combination of values.
        return new BlockState(block, changed);
    }

    public VoxelShape getCollisionShape(LevelReader level, BlockPos pos) {
        return block.getCollisionShape(this, level, pos);
    }

    /** Solid as the game judges it: not a liquid, and a collision box that is full height or large enough on average. */
    public boolean isSolid() {
        if (block instanceof net.minecraft.world.level.block.LiquidBlock) return false;
        VoxelShape shape = block.getCollisionShape(this, null, BlockPos.ZERO);
        if (shape.isEmpty()) return false;
        net.minecraft.world.phys.AABB box = shape.bounds();
        return box.getSize() >= 0.7291666666666666 || box.getYsize() >= 1.0;
    }

    public boolean isSolidRender(LevelReader level, BlockPos pos) {
        return block.isSolidRender(this);
    }

    public RenderShape getRenderShape() {
        return block.getRenderShape(this);
    }

    public FluidState getFluidState() {
        return block.getFluidState(this);
    }

    public Vec3 getOffset(LevelReader level, BlockPos pos) {
        return block.getOffset(this, pos);
    }

    public long getSeed(BlockPos pos) {
        return block.getSeed(this, pos);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState other && other.block == block && other.values.equals(values);
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(block) + values.hashCode();
    }

    @Override
    public String toString() {
        return values.isEmpty() ? block.toString() : block + "" + values;
    }
}
