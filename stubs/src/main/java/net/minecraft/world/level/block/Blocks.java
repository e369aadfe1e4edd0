// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and its tests name, registered under their ids.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;

public final class Blocks {
    public static final Block AIR = register("air", new AirBlock());
    public static final Block STONE = register("stone", Block.cube());
    /**
     * This slab has no type or waterlogged property, so it only ever takes the bottom-half shape;
     * Minecraft's slab also has top and double states.
     */
    public static final Block STONE_SLAB = register("stone_slab", new SlabBlock());
    public static final Block STONE_BRICK_STAIRS = register("stone_brick_stairs", new StairBlock());
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", Block.cube());
    public static final Block TERRACOTTA = register("terracotta", Block.cube());
    public static final Block GREEN_TERRACOTTA = register("green_terracotta", Block.cube());
    public static final Block WHITE_TERRACOTTA = register("white_terracotta", Block.cube());
    public static final Block BLACK_TERRACOTTA = register("black_terracotta", Block.cube());
    public static final Block RED_TERRACOTTA = register("red_terracotta", Block.cube());
    public static final Block BLUE_TERRACOTTA = register("blue_terracotta", Block.cube());
    public static final Block WHITE_GLAZED_TERRACOTTA = register("white_glazed_terracotta", Block.cube());
    public static final Block WHITE_CONCRETE = register("white_concrete", Block.cube());
    public static final Block BLACK_CARPET = register("black_carpet",
            new Block(Shapes.box(0, 0, 0, 1, 0.0625, 1), false, RenderShape.MODEL, false));
    public static final Block JIGSAW = register("jigsaw", Block.cube());
    public static final Block POPPY = register("poppy", new BushBlock(true));
    public static final Block TALL_GRASS = register("tall_grass", new DoublePlantBlock(true));
    public static final Block RED_MUSHROOM = register("red_mushroom", new BushBlock(false));
    public static final Block SNOW = register("snow", new SnowLayerBlock());
    public static final Block TORCH = register("torch", new Block(Shapes.empty(), false, RenderShape.MODEL, false));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER));
    public static final Block CAULDRON = register("cauldron", new CauldronBlock());
    public static final Block WATER_CAULDRON = register("water_cauldron", new LayeredCauldronBlock());

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }

    private Blocks() {
    }
}
