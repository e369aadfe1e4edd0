// Stand-in for Minecraft's EntityRenderDispatcher: the renderer of each entity type and player skin, and drawing an entity through it.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    final Map<PlayerSkin.Model, EntityRenderer<? extends net.minecraft.world.entity.player.Player>> playerRenderers = new HashMap<>();

    /** Builds every registered renderer, and the player renderers, in the context. */
    public void build(Map<EntityType<?>, EntityRendererProvider<?>> providers, EntityRendererProvider.Context context) {
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        playerRenderers.put(PlayerSkin.Model.WIDE, new net.minecraft.client.renderer.entity.player.PlayerRenderer(context, false));
        playerRenderers.put(PlayerSkin.Model.SLIM, new net.minecraft.client.renderer.entity.player.PlayerRenderer(context, true));
    }

    public Map<EntityType<?>, EntityRenderer<?>> getRenderers() {
        return renderers;
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends net.minecraft.world.entity.player.Player>> getSkinMap() {
        return playerRenderers;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        // Every player gets the wide renderer here; Minecraft picks the renderer that matches the
        // player's skin model, wide or slim.
        if (entity instanceof AbstractClientPlayer) return (EntityRenderer<? super T>) playerRenderers.get(PlayerSkin.Model.WIDE);
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTicks,
                                          PoseStack pose, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        // Minecraft also draws the shadow, fire and hitboxes and adds the render offset; here the
        // pose only moves to the position.
        pose.pushPose();
        pose.translate(x, y, z);
        renderer.render(entity, rotationYaw, partialTicks, pose, buffers, light);
        pose.popPose();
    }
}
