/*
 * Paints a worn GeckoLib armour piece by drawing it a second time with the paint render type.
 * Nothing is drawn unless the wearer is a visible living entity, the paint type is available, and
 * a paint visual exists for that wearer. Pending draws in the shared buffers are flushed first.
 * The piece is then re-rendered into a buffer source of its own, built from the visual, the
 * partial tick and the game time, and only that batch is ended.
 */
package dev.torlania.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Draws the wearer's paint over a worn GeckoLib armour piece.
 */
public final class GeoArmorPaintLayer<T extends Item & GeoItem> extends GeoRenderLayer<T> {
    /**
     * Kept with its armour type, because the wearer lookup and the re-render both go through it
     * rather than through the generic renderer.
     */
    private final GeoArmorRenderer<T> armor;

    public GeoArmorPaintLayer(GeoArmorRenderer<T> armor) {
        super(armor);
        this.armor = armor;
    }

    @Override
    public void render(PoseStack pose, T animatable, BakedGeoModel bakedModel, @Nullable RenderType renderType,
                       MultiBufferSource buffers, @Nullable VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        if (!(armor.getCurrentEntity() instanceof LivingEntity wearer) || !PaintRenderType.available() || wearer.isInvisible()) {
            return;
        }
        ClientPaintState.Visual visual = ClientPaintState.get(wearer);
        if (visual == null) {
            return;
        }

        // The paint draws into buffers of its own, so flush what is pending first.
        if (buffers instanceof MultiBufferSource.BufferSource source) {
            source.endBatch();
        }
        // The armour variant of the paint type, keyed by the same texture the piece was drawn
        // with.
        RenderType styled = PaintRenderType.armor(getTextureResource(animatable));
        MultiBufferSource.BufferSource paint = PaintRenderType.buffers(
                new PaintRenderType.Material(visual, partialTick, wearer.level().getGameTime()));
        // Re-render the piece with the paint type, into the paint's own buffer.
        armor.actuallyRender(pose, animatable, bakedModel, styled, paint, paint.getBuffer(styled),
                true, partialTick, packedLight, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        // Ending only the paint batch draws the paint now, over the piece, before later layers
        // run.
        paint.endBatch(styled);
    }
}
