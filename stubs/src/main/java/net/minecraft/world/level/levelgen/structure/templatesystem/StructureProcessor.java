// Stand-in for Minecraft's StructureProcessor: a step that rewrites a template's blocks and entities as it is placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

public abstract class StructureProcessor {

    /** Rewrites one entity of the template; the plain processor keeps it as it is. */
    public StructureTemplate.StructureEntityInfo processEntity(LevelReader level, BlockPos seedPos,
            StructureTemplate.StructureEntityInfo rawEntityInfo, StructureTemplate.StructureEntityInfo entityInfo,
            StructurePlaceSettings settings, StructureTemplate template) {
        return entityInfo;
    }

    protected abstract StructureProcessorType<?> getType();
}
