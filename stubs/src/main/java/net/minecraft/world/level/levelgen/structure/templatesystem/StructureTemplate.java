// Stand-in for Minecraft's StructureTemplate: a saved piece of world (templates are not loaded here).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;

public class StructureTemplate {
    private net.minecraft.core.Vec3i size = net.minecraft.core.Vec3i.ZERO;

    public net.minecraft.core.Vec3i getSize() {
        return size;
    }

    /** Places the template's blocks and entities (an empty template places nothing). */
    public boolean placeInWorld(net.minecraft.world.level.ServerLevelAccessor level, BlockPos pos, BlockPos pivot,
                                StructurePlaceSettings settings, net.minecraft.util.RandomSource random, int flags) {
        return false;
    }

    /** One entity of a template: its exact position, its block position and its saved data. */
    public static class StructureEntityInfo {
        public final Vec3 pos;
        public final BlockPos blockPos;
        public final CompoundTag nbt;

        public StructureEntityInfo(Vec3 pos, BlockPos blockPos, CompoundTag nbt) {
            this.pos = pos;
            this.blockPos = blockPos;
            this.nbt = nbt;
        }
    }
}
