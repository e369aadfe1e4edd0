/*
 * Paints a living GeckoLib entity by drawing its model a second time with the paint render type.
 * Nothing is drawn for a non-living or invisible entity, when the paint type is unavailable, or
 * when no paint visual exists for it. Pending draws in the shared buffers are flushed first. The
 * model is then re-rendered into a buffer source of its own, built from the visual, partial tick
 * and game time, and that batch is ended at once.
 */
package dev.torlania.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Draws a living GeckoLib entity's paint over its model.
 */
public final class GeoPaintLayer<T extends Entity & GeoAnimatable> extends GeoRenderLayer<T> {
    public GeoPaintLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack pose, T entity, BakedGeoModel model, @Nullable RenderType baseType,
                       MultiBufferSource buffers, @Nullable VertexConsumer buffer, float partialTick,
                       int packedLight, int packedOverlay) {
        if (!(entity instanceof LivingEntity living) || !PaintRenderType.available() || entity.isInvisible()) {
            return;
        }
        ClientPaintState.Visual visual = ClientPaintState.get(living);
        if (visual == null) {
            return;
        }

        // The paint draws into buffers of its own, so flush what is pending first.
        if (buffers instanceof MultiBufferSource.BufferSource source) {
            source.endBatch();
        }
        // The plain paint type, not the armour variant, keyed by the entity's own texture.
        RenderType styled = PaintRenderType.of(getTextureResource(entity));
        MultiBufferSource.BufferSource paint = PaintRenderType.buffers(
                new PaintRenderType.Material(visual, partialTick, entity.level().getGameTime()));
        // Re-render the model with the paint type, into the paint's own buffer.
        VertexConsumer quads = paint.getBuffer(styled);
        // The true flag marks this as a re-render of the same model. NO_OVERLAY leaves out the
        // hurt overlay, and the opaque white colour adds no tint of its own.
        getRenderer().actuallyRender(pose, entity, model, styled, paint, quads, true, partialTick,
                packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        // Only the paint batch is ended here, so the paint lands over the model before later
        // layers draw.
        paint.endBatch(styled);
    }
}
