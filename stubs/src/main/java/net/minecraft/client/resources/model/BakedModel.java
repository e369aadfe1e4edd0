// Stand-in for Minecraft's BakedModel: a block's baked quads and its render types (NeoForge forms).
package net.minecraft.client.resources.model;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Declares only these two lookups; the real interface also has vanilla's getQuads and
 * particle-icon and transform methods.
 */
public interface BakedModel {
    List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random,
                             ModelData data, @Nullable RenderType renderType);

    ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data);
}
