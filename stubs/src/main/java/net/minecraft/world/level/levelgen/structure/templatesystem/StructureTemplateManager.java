// Stand-in for Minecraft's StructureTemplateManager: loads saved templates; none are written here, so none are found.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    public Optional<StructureTemplate> get(ResourceLocation id) {
        return Optional.empty();
    }
}
