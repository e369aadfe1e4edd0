// Stand-in for Minecraft's StructureSet: structures placed together by world generation (not modelled).
package net.minecraft.world.level.levelgen.structure;

public final class StructureSet {
}
