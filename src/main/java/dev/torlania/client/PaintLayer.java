/*
 * Draws paint splats as an extra layer: for a visible entity that has client paint state, it
 * renders the parent model a second time into a separate paint buffer, using a paint render type
 * and a material built from that state, the partial tick and the game time. It then paints armor
 * through ArmorPaint when the model is humanoid. Nothing is drawn when PaintRenderType is
 * unavailable, the entity is invisible or ClientPaintState returns null for it.
 */
package dev.torlania.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

/** Splat layer over a living entity's model, and over its armor when the
 *  model is humanoid. */
public final class PaintLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {

    private final ArmorPaint.Models armor;

    public PaintLayer(RenderLayerParent<T, M> parent) {
        super(parent);
        // Armor models are looked up once, at construction; a parent that is not a
        // LivingEntityRenderer gets null, and that turns the armor pass off.
        this.armor = parent instanceof LivingEntityRenderer<?, ?> living
                ? ArmorPaint.find(living) : null;
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource vanilla, int light, T entity,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float age, float headYaw, float headPitch) {
        if (!PaintRenderType.available() || entity.isInvisible()) {
            return;
        }
        ClientPaintState.Visual painted = ClientPaintState.get(entity);
        if (painted == null) {
            return; // no paint on this entity
        }

        // Only a BufferSource can be flushed this way; any other buffer source is left as it is.
        if (vanilla instanceof MultiBufferSource.BufferSource bs) {
            bs.endBatch(); // drain the default batch before ours may open
        }

        RenderType type = PaintRenderType.of(getTextureLocation(entity));
        MultiBufferSource.BufferSource buffers =
                PaintRenderType.buffers(new PaintRenderType.Material(painted, partialTick, entity.level().getGameTime()));
        // Opaque white as the packed colour leaves the model's vertices untinted.
        getParentModel().renderToBuffer(pose, buffers.getBuffer(type), light,
                OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        // Ends only this render type, so the body paint is submitted before the armor pass draws
        // into the same buffers.
        buffers.endBatch(type);

        // The armor pass needs both the looked-up armor models and a humanoid parent model, and
        // reuses the same paint buffers.
        if (armor != null && getParentModel() instanceof HumanoidModel<?> body) {
            ArmorPaint.render(armor, body, entity, pose, light, buffers);
        }
    }

}
