// Stand-in for Minecraft's TerrainAdjustment: how the ground is shaped around a structure.
package net.minecraft.world.level.levelgen.structure;

public enum TerrainAdjustment {
    NONE, BURY, BEARD_THIN, BEARD_BOX, ENCAPSULATE
}
