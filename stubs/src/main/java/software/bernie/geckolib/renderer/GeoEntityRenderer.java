// Stand-in for GeckoLib's GeoEntityRenderer: an entity drawn from a GeckoLib model, then its render layers (vertices go nowhere).
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    private final List<GeoRenderLayer<T>> layers = new ArrayList<>();
    protected float scaleWidth = 1.0F, scaleHeight = 1.0F;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable);
    }

    public GeoEntityRenderer<T> withScale(float scale) {
        return withScale(scale, scale);
    }

    public GeoEntityRenderer<T> withScale(float width, float height) {
        scaleWidth = width;
        scaleHeight = height;
        return this;
    }

    public GeoEntityRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        layers.add(layer);
        return this;
    }

    protected float getDeathMaxRotation(T animatable) {
        return 90.0F;
    }

    /** The hurt flash while hurt or dead. */
    public int getPackedOverlay(T animatable, float u, float partialTick) {
        boolean hurt = animatable instanceof LivingEntity living && (living.hurtTime > 0 || living.deathTime > 0);
        return OverlayTexture.pack(OverlayTexture.u(u), OverlayTexture.v(hurt));
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        // This stub always renders an empty bone list, unlike GeckoLib, which bakes the model from
        // the geo file named by getModelResource.
        BakedGeoModel baked = new BakedGeoModel(List.of());
        // This stub always uses entityCutoutNoCull, unlike GeckoLib, whose overridable
        // getRenderType lets subclasses choose the render type.
        RenderType type = RenderType.entityCutoutNoCull(getTextureLocation(entity));
        poseStack.pushPose();
        poseStack.scale(scaleWidth, scaleHeight, scaleWidth);
        int overlay = getPackedOverlay(entity, 0.0F, partialTick);
        actuallyRender(poseStack, entity, baked, type, buffers, buffers.getBuffer(type), false, partialTick, light, overlay, -1);
        for (GeoRenderLayer<T> layer : layers) {
            layer.render(poseStack, entity, baked, type, buffers, buffers.getBuffer(type), partialTick, light, overlay);
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffers, light);
    }
}
