/*
 * Client-only entry point for the "torlania" mod, built when the mod loads on a client. The
 * constructor registers the client config and fills static hooks on network, entity and item
 * classes with client handlers for paint state, block paint, particles, the boss bar and the
 * sketchbook screen. Those classes expose the hooks as fields, and these assignments are how their
 * calls reach client code. It then adds mod-bus listeners for renderers, render layers, layer
 * definitions, particle sprites, item extensions, reload listeners and setup work. The nested
 * Ticks class handles per-entity and per-tick game events.
 */
package dev.torlania.client;

import dev.torlania.entity.ColorfulAmalgam;
import dev.torlania.entity.PaintSpray;
import dev.torlania.network.ColorNetwork;
import dev.torlania.registry.ColorItems;
import dev.torlania.registry.ColorRegistries;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

@Mod(value = "torlania", dist = Dist.CLIENT)
public final class ColorClient {
    /**
     * Each hook is a plain static field, so every assignment here replaces whatever was stored
     * before. The handlers only run once these lines have executed.
     */
    public ColorClient(IEventBus bus, ModContainer mod) {
        mod.registerConfig(ModConfig.Type.CLIENT, PaintConfig.SPEC);
        ColorNetwork.visualReceiver = ClientPaintState::receive;
        ColorNetwork.splashReceiver = PaintParticles::splash;
        dev.torlania.entity.PaintBolt.trailReceiver = PaintParticles::trail;
        dev.torlania.entity.PaintArc.trailReceiver = PaintParticles::trailArc;
        dev.torlania.entity.PaintSpray.particleReceiver = PaintParticles::spray;
        ColorNetwork.blockPaintReceiver = BlockPaintClient::receive;
        ColorNetwork.puddleReceiver = BlockPaintClient::puddles;
        dev.torlania.entity.BlackRain.particleReceiver = PaintParticles::rain;
        dev.torlania.entity.PortraitEntity.chainReceiver = PaintParticles::chain;
        dev.torlania.entity.DespairBolt.trailReceiver = PaintParticles::spiral;
        dev.torlania.entity.CrushingMaw.particleReceiver = PaintParticles::maw;
        // One amalgam client tick drives two things: it keeps the amalgam's bar tracked and spawns
        // its particles.
        dev.torlania.entity.ColorfulAmalgam.clientTick = amalgam -> {
            AmalgamBar.track(amalgam);
            PaintParticles.amalgam(amalgam);
        };
        // The item only calls this supplier. Opening the screen through Minecraft.getInstance
        // keeps that client class out of the item.
        dev.torlania.item.SketchbookItem.opener = () ->
                Minecraft.getInstance().setScreen(new SketchbookScreen());
        // addListener works out which event each method reference receives from the method's
        // parameter type, so the order of these calls doesn't matter.
        bus.addListener(PaintRenderType::register);
        bus.addListener(BlockPaintClient::register);
        bus.addListener(ColorClient::layers);
        bus.addListener(ColorClient::renderers);
        bus.addListener(ColorClient::particles);
        bus.addListener(ColorClient::extensions);
        bus.addListener(ColorClient::setup);
        bus.addListener(DyedLook::colors);
        bus.addListener(ColorClient::reloads);
        bus.addListener(ColorClient::layerDefinitions);
    }

    /**
     * Registers the easel's model layer so that EaselRenderer can bake it when renderers are
     * built.
     */
    private static void layerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(EaselRenderer.LAYER, EaselRenderer::layer);
    }

    /**
     * Gives GREAT_BRUSH the staff item client extensions from Iron's Spells.
     */
    private static void extensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new io.redspace.ironsspellbooks.render.ClientStaffItemExtensions(),
                ColorItems.GREAT_BRUSH.get());
    }

    /**
     * The cast turns the lambda into a single-method reload listener, so DyedLook.reload runs
     * after every resource reload.
     */
    private static void reloads(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((net.minecraft.server.packs.resources.ResourceManagerReloadListener)
                manager -> DyedLook.reload());
    }

    /**
     * enqueueWork defers these registrations to the main thread instead of the parallel setup
     * worker. Both palettes share the spell book curio renderer, and the travel easel gets
     * EaselRenderer.
     */
    private static void setup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            for (var palette : java.util.List.of(ColorItems.RAINBOW_PALETTE, ColorItems.AMALGAM_PALETTE)) {
                top.theillusivec4.curios.api.client.CuriosRendererRegistry.register(
                        palette.get(), io.redspace.ironsspellbooks.render.SpellBookCurioRenderer::new);
            }
            top.theillusivec4.curios.api.client.CuriosRendererRegistry.register(
                    ColorItems.TRAVEL_EASEL.get(), EaselRenderer::new);
        });
        event.enqueueWork(DyedLook::properties);
    }

    /**
     * SPRAY is given NoopRenderer, so the entity itself draws nothing; its visuals come from the
     * spray particle hook and the loop sound started in Ticks.join. The three artist types share
     * ArtistRenderer and differ only in the name string passed to it.
     */
    private static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ColorRegistries.BOLT.get(), PaintBoltRenderer::new);
        event.registerEntityRenderer(ColorRegistries.ARC.get(), PaintArcRenderer::new);
        event.registerEntityRenderer(ColorRegistries.SPRAY.get(), NoopRenderer::new);
        event.registerEntityRenderer(ColorRegistries.RAIN.get(), BlackRainRenderer::new);
        event.registerEntityRenderer(ColorRegistries.PORTRAIT.get(), PortraitRenderer::new);
        event.registerEntityRenderer(ColorRegistries.DESPAIR_BOLT.get(), DespairBoltRenderer::new);
        event.registerEntityRenderer(ColorRegistries.MAW.get(), CrushingMawRenderer::new);
        event.registerEntityRenderer(ColorRegistries.APPRENTICE.get(),
                context -> new dev.torlania.client.ArtistRenderer(context, "artist_apprentice"));
        event.registerEntityRenderer(ColorRegistries.MASTER.get(),
                context -> new dev.torlania.client.ArtistRenderer(context, "artist_master"));
        event.registerEntityRenderer(ColorRegistries.MAD.get(),
                context -> new dev.torlania.client.ArtistRenderer(context, "artist_mad"));
        event.registerEntityRenderer(ColorRegistries.AMALGAM.get(), AmalgamRenderer::new);
    }

    /**
     * Sprite-set providers receive the particle's sprites when each provider is constructed.
     */
    private static void particles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ColorRegistries.DROPLET.get(), DropletParticle.Provider::new);
        event.registerSpriteSet(ColorRegistries.STRIKE.get(), PaintStrikeParticle.Provider::new);
    }

    /**
     * Adds a paint layer to every entity renderer that can take one: LivingEntityRenderer gets
     * PaintLayer and GeoEntityRenderer gets GeoPaintLayer. Renderers of any other kind are
     * skipped.
     */
    private static void layers(EntityRenderersEvent.AddLayers event) {
        for (EntityType<?> type : event.getEntityTypes()) {
            EntityRenderer<?> renderer = event.getRenderer(type);
            if (renderer instanceof LivingEntityRenderer living) {
                living.addLayer(new PaintLayer<>(living));
            } else if (renderer instanceof GeoEntityRenderer geo) {
                geo.addRenderLayer(new GeoPaintLayer<>(geo));
            }
        }
        // Player renderers are kept per skin model, not per entity type, so they need this second
        // loop to receive the layer too.
        for (net.minecraft.client.resources.PlayerSkin.Model skin : event.getSkins()) {
            EntityRenderer<? extends net.minecraft.world.entity.player.Player> renderer = event.getSkin(skin);
            if (renderer instanceof LivingEntityRenderer living) {
                living.addLayer(new PaintLayer<>(living));
            }
        }
    }

    /**
     * Static handlers subscribed automatically on the client for entity, render and tick events.
     */
    @EventBusSubscriber(modid = "torlania", value = Dist.CLIENT)
    public static final class Ticks {
        @SubscribeEvent
        public static void join(EntityJoinLevelEvent event) {
            // Join events also fire on the server. Only client-side sprays start their looping
            // sound.
            if (event.getLevel().isClientSide && event.getEntity() instanceof PaintSpray spray) {
                Minecraft.getInstance().getSoundManager().play(new SprayLoopSound(spray));
            }
        }

        @SubscribeEvent
        public static void leave(EntityLeaveLevelEvent event) {
            // Server-side leaves are ignored. On the client, the departing entity's paint state
            // and any amalgam bar tracking are dropped, so removed entities aren't kept.
            if (!event.getLevel().isClientSide) {
                return;
            }
            ClientPaintState.remove(event.getEntity());
            if (event.getEntity() instanceof ColorfulAmalgam amalgam) {
                AmalgamBar.forget(amalgam);
            }
        }

        @SubscribeEvent
        public static void armorLayers(
                software.bernie.geckolib.event.GeoRenderEvent.Armor.CompileRenderLayers event) {
            event.addLayer(new GeoArmorPaintLayer<>(event.getRenderer()));
        }

        /**
         * Keeps the paint root's slowdown from changing the field of view: the
         * speed factor with the root is swapped for the one without it.
         */
        @SubscribeEvent
        public static void fov(net.neoforged.neoforge.client.event.ComputeFovModifierEvent event) {
            net.minecraft.world.entity.player.Player player = event.getPlayer();
            net.minecraft.world.entity.ai.attributes.AttributeInstance speed =
                    player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
            // Worked example: walking speed 0.1, rooted speed 0.05 and unrooted speed 0.1 give
            // target (0.5+1)/2 = 0.75 and reference (1+1)/2 = 1. A modifier of 0.75 then becomes
            // 0.75/0.75*1 = 1, and lerp with any scale yields 1.
            float walking = player.getAbilities().getWalkingSpeed();
            // Bails out when there is no speed attribute, when walking speed is zero (which would
            // divide by zero below), or when the paint_root modifier is absent.
            if (speed == null || walking == 0 || speed.getModifier(dev.torlania.TorlaNia.id("paint_root")) == null) {
                return;
            }
            // Rebuilds the speed factor, (speed/walking + 1)/2, for the rooted speed.
            float target = (float) (speed.getValue() / walking + 1) / 2;
            float reference = (float) (dev.torlania.server.ColorStateManager.speedUnheld(player) / walking + 1) / 2;
            // !(target > 0) rejects zero, negative and NaN, because every comparison with NaN is
            // false; an infinite or NaN reference is rejected as well.
            if (!(target > 0) || !Float.isFinite(reference)) {
                return;
            }
            // Dividing by target strips the rooted factor and multiplying by reference puts back
            // the unrooted one. The result is then scaled toward 1 by the player's FOV effect
            // setting.
            double scale = Minecraft.getInstance().options.fovEffectScale().get();
            event.setNewFovModifier((float) net.minecraft.util.Mth.lerp(scale, 1,
                    event.getFovModifier() / target * reference));
        }

        /**
         * Runs once after each client tick: it advances ClientPaintState, resets the
         * PaintParticles budget, and ticks ClientSmokeTest and AbyssGlow.
         */
        @SubscribeEvent
        public static void tick(ClientTickEvent.Post event) {
            ClientPaintState.tick();
            dev.torlania.client.PaintParticles.resetBudget();
            dev.torlania.client.ClientSmokeTest.tick();
            dev.torlania.client.AbyssGlow.tick();
        }
    }
}
