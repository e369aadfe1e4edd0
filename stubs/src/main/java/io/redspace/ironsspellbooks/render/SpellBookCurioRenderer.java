// Stand-in for the spell mod's SpellBookCurioRenderer: draws a spell book worn at the belt (drawing goes nowhere).
package io.redspace.ironsspellbooks.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

/**
 * The render body is empty, so nothing is drawn here, whereas the mod's renderer draws the worn
 * spell book on the entity's model.
 */
public class SpellBookCurioRenderer implements ICurioRenderer {
    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext,
                                                                        PoseStack matrixStack,
                                                                        RenderLayerParent<T, M> renderLayerParent,
                                                                        MultiBufferSource renderTypeBuffer, int light,
                                                                        float limbSwing, float limbSwingAmount,
                                                                        float partialTicks, float ageInTicks,
                                                                        float netHeadYaw, float headPitch) {
    }
}
