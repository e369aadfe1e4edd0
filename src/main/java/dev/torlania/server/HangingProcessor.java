/*
 * Rewrites the tile coordinates in template entity NBT so they match where each entity is placed.
 * During placement, processEntity receives the positioned entity info. Entities whose NBT has a
 * numeric TileX get a copied tag with TileX, TileY and TileZ set to the block containing their
 * position, and all others pass through unchanged. A single instance serves as the processor and
 * is encoded by a unit codec.
 */
package dev.torlania.server;

import com.mojang.serialization.MapCodec;

import dev.torlania.registry.ColorRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Template entity NBT carries tile positions relative to the template. Only hanging decorations
 * have the tile fields; those become absolute so they cling to their wall wherever it lands.
 */
public final class HangingProcessor extends StructureProcessor {
    public static final HangingProcessor INSTANCE = new HangingProcessor();
    public static final MapCodec<HangingProcessor> CODEC = MapCodec.unit(INSTANCE);

    private HangingProcessor() {
    }

    @Override
    public StructureTemplate.StructureEntityInfo processEntity(LevelReader level, BlockPos seedPos, StructureTemplate.StructureEntityInfo rawEntityInfo, StructureTemplate.StructureEntityInfo entityInfo, StructurePlaceSettings settings, StructureTemplate template) {
        // Null info is returned as is, and only TileX is checked for.
        if (entityInfo == null || !entityInfo.nbt.contains("TileX", Tag.TAG_ANY_NUMERIC)) return entityInfo;
        // BlockPos.containing floors each axis, so (10.5, 64.9, -3.2) becomes (10, 64, -4).
        BlockPos at = BlockPos.containing(entityInfo.pos);
        CompoundTag tag = entityInfo.nbt.copy();
        tag.putInt("TileX", at.getX());
        tag.putInt("TileY", at.getY());
        tag.putInt("TileZ", at.getZ());
        return new StructureTemplate.StructureEntityInfo(entityInfo.pos, entityInfo.blockPos, tag);
    }

    @Override
    protected StructureProcessorType<?> getType() {
        return ColorRegistries.HANGING.get();
    }
}
