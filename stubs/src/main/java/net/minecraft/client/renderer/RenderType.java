// Stand-in for Minecraft's RenderType: a render state with its vertex format; the vanilla types the mod names, one per texture.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

/**
 * Format, mode, buffer size and flags are dropped here, and the vanilla types set up and clear no
 * state, unlike Minecraft's, which bind shaders and textures.
 */
public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> VANILLA = new ConcurrentHashMap<>();

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
    }

    private static RenderType vanilla(String name, VertexFormat format) {
        return VANILLA.computeIfAbsent(name, key -> new RenderType(key, format, VertexFormat.Mode.QUADS, 1536,
                false, false, () -> { }, () -> { }) { });
    }

    public static RenderType solid() {
        return vanilla("solid", DefaultVertexFormat.BLOCK);
    }

    public static RenderType translucent() {
        return vanilla("translucent", DefaultVertexFormat.BLOCK);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return vanilla("entity_translucent/" + texture, DefaultVertexFormat.NEW_ENTITY);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return vanilla("entity_cutout_no_cull/" + texture, DefaultVertexFormat.NEW_ENTITY);
    }
}
