// Stand-in for Minecraft's SinglePoolElement: a pool element that is one template placed through a processor list.
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;

public class SinglePoolElement extends StructurePoolElement {
    protected final Holder<StructureProcessorList> processors;

    protected SinglePoolElement(Holder<StructureProcessorList> processors) {
        this.processors = processors;
    }
}
