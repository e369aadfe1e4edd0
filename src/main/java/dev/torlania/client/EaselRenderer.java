/*
 * Draws the travel easel on the wearer's back as a curio. The static layer() builds the mesh of
 * box parts and straps, and render bakes that layer under LAYER the first time it is called, then
 * reuses the baked parts for every later draw. Drawing happens only when the parent model is
 * humanoid, because the easel takes its position and rotation from the body part of that model.
 */
package dev.torlania.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.torlania.TorlaNia;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

/**
 * Draws the travel easel as a curio, strapped to the wearer's back.
 */
public final class EaselRenderer implements ICurioRenderer {
    /**
     * The model layer that render bakes, so a layer definition must be known under this location
     * before the first draw.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(TorlaNia.id("travel_easel"), "main");

    public static final ResourceLocation TEXTURE =
            TorlaNia.id("textures/entity/travel_easel.png");

    /**
     * The baked parts, left null until the first render call and reused after that.
     */
    private ModelPart model;

    /** The easel model: canvas, ledge, legs and crossbar, with shoulder straps. */
    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Canvas, its ledge, two legs and a crossbar.
        root.addOrReplaceChild("canvas", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, 1.0F, 4.0F, 10.0F, 9.0F, 1.0F), PartPose.ZERO);
        root.addOrReplaceChild("ledge", CubeListBuilder.create()
                .texOffs(0, 10).addBox(-6.0F, 10.0F, 3.0F, 12.0F, 1.0F, 3.0F), PartPose.ZERO);
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                .texOffs(30, 0).addBox(-5.0F, -2.0F, 3.0F, 1.0F, 18.0F, 1.0F), PartPose.ZERO);
        // The mirror flips the UVs, so the right leg shares the left leg's texture region at (30,
        // 0) mirrored.
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                .texOffs(30, 0).mirror().addBox(4.0F, -2.0F, 3.0F, 1.0F, 18.0F, 1.0F), PartPose.ZERO);
        root.addOrReplaceChild("bar", CubeListBuilder.create()
                .texOffs(34, 0).addBox(-5.0F, 0.0F, 3.0F, 10.0F, 1.0F, 1.0F), PartPose.ZERO);

        // Two shoulders and a strap on each, shrunk by a quarter pixel so they
        // don't z-fight the body they lie on. They share the easel's texture.
        CubeDeformation thin = new CubeDeformation(-0.25F);
        root.addOrReplaceChild("left_shoulder", CubeListBuilder.create()
                .texOffs(38, 2).addBox(-3.0F, -0.5F, -2.5F, 1.0F, 1.0F, 7.0F, thin), PartPose.ZERO);
        root.addOrReplaceChild("right_shoulder", CubeListBuilder.create()
                .texOffs(38, 2).mirror().addBox(2.0F, -0.5F, -2.5F, 1.0F, 1.0F, 7.0F, thin), PartPose.ZERO);
        root.addOrReplaceChild("left_strap", CubeListBuilder.create()
                .texOffs(56, 0).addBox(-3.0F, 0.0F, -2.5F, 1.0F, 7.0F, 1.0F, thin), PartPose.ZERO);
        root.addOrReplaceChild("right_strap", CubeListBuilder.create()
                .texOffs(56, 0).mirror().addBox(2.0F, 0.0F, -2.5F, 1.0F, 7.0F, 1.0F, thin), PartPose.ZERO);

        // The 64 by 32 texture size must hold every region set above: the shoulders at (38, 2)
        // with a 1x1x7 box use 2*(1+7)=16 texels across and 7+1=8 down, reaching (54, 10), and the
        // straps at (56, 0) reach (60, 8).
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext,
            PoseStack pose, RenderLayerParent<T, M> parent, MultiBufferSource buffers, int light,
            float limbSwing, float limbAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Only a humanoid model has a body part to follow, so any other wearer draws no easel.
        if (!(parent.getModel() instanceof HumanoidModel<?> human)) {
            return;
        }
        if (model == null) {
            model = Minecraft.getInstance().getEntityModels().bakeLayer(LAYER);
        }

        // Pushing here and popping after the draw keeps the body transform from leaking into later
        // layers.
        pose.pushPose();
        // Follow the torso, so the easel turns and leans with the body.
        human.body.translateAndRotate(pose);
        // A cutout type with no culling, so clear texels are dropped and the faces of the thin
        // boxes show from both sides.
        VertexConsumer vertices = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        model.render(pose, vertices, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }
}
