// Stand-in for Minecraft's StructureManager: the structures placed in a level (structures are not modelled).
package net.minecraft.world.level;

public class StructureManager {
}
