// Stand-in for Minecraft's StructurePlaceSettings: how a structure template is placed (structures are not modelled).
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {
}
