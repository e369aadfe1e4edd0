// Stand-in for Minecraft's client (Minecraft): the one client instance; it loads the client side of the mods, holds the client world, player, particles, sounds, renderers and screen, and ticks until stop().
package net.minecraft.client;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import com.mojang.datafixers.util.Pair;

import javax.annotation.Nullable;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class Minecraft {
    private static Minecraft instance;

    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final Font font = new Font();
    @Nullable
    public Screen screen;
    private final ResourceManager resourceManager = new ClasspathResources();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final Map<Item, ItemColor> itemColors = new HashMap<>();
    private final ClientPacketListener connection = new ClientPacketListener();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    @Nullable
    private Overlay overlay;
    private volatile boolean running = true;

    private Minecraft() {
    }

    /** The client; made on first use. */
    public static synchronized Minecraft getInstance() {
        // The instance is created lazily here on first call, whereas in Minecraft it is set once
        // when the game starts and getInstance only returns it.
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /**
     * The client half of loading, after the common half (ModLoader on the client side): the client
     * registration events go to the mods' buses, the resources load (particle definitions, shaders,
     * reload listeners), the renderers are built, then client setup runs its queued work.
     */
    public void loadClient(Consumer<Event> postToMods) {
        overlay = new Overlay() { };
        postToMods.accept(new RegisterClientExtensionsEvent());
        postToMods.accept(new RegisterColorHandlersEvent.Item(itemColors));
        postToMods.accept(new EntityRenderersEvent.RegisterLayerDefinitions(entityModels::register));
        postToMods.accept(new RegisterParticleProvidersEvent(particleEngine));
        List<ResourceManagerReloadListener> listeners = new ArrayList<>();
        postToMods.accept(new RegisterClientReloadListenersEvent(listeners));
        try {
            particleEngine.reload(resourceManager);
        } catch (IOException e) {
            throw new IllegalStateException("Particle definitions failed to load", e);
        }
        List<Pair<ShaderInstance, Consumer<ShaderInstance>>> shaders = new ArrayList<>();
        postToMods.accept(new RegisterShadersEvent(resourceManager, shaders));
        for (Pair<ShaderInstance, Consumer<ShaderInstance>> shader : shaders) shader.getSecond().accept(shader.getFirst());
        for (ResourceManagerReloadListener listener : listeners) listener.onResourceManagerReload(resourceManager);
        Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();
        postToMods.accept(new EntityRenderersEvent.RegisterRenderers(providers));
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(entityRenderDispatcher, entityModels);
        entityRenderDispatcher.build(providers, context);
        postToMods.accept(new EntityRenderersEvent.AddLayers(entityRenderDispatcher.getRenderers(),
                entityRenderDispatcher.getSkinMap(), context));
        ConcurrentLinkedQueue<Runnable> work = new ConcurrentLinkedQueue<>();
        postToMods.accept(new FMLClientSetupEvent(work::add));
        for (Runnable task; (task = work.poll()) != null; ) task.run();
        overlay = null;
    }

    /** Joins a world: the client level (its particles start empty) and the player in it. */
    public void setLevel(@Nullable ClientLevel level, @Nullable LocalPlayer player) {
        this.level = level;
        this.player = player;
        particleEngine.setLevel(level);
        if (level != null && player != null) level.addEntity(player);
    }

    /**
     * One client tick: queued tasks, ClientTickEvent.Pre, the world (time, then entities; the player's
     * position and rotation go to its server player), particles, sounds, ClientTickEvent.Post.
     */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (level != null) {
            level.tick();
            level.tickEntities();
            if (player != null) {
                gameRenderer.getMainCamera().setPosition(player.getEyePosition());
                double x = player.getX(), y = player.getY(), z = player.getZ();
                float yRot = player.getYRot(), xRot = player.getXRot();
                // The player's position goes to its server player through a moveTo callback, not
                // as a movement packet sent by the player, as in Minecraft.
                NetworkRegistry.sendToServer(serverPlayer -> serverPlayer.moveTo(x, y, z, yRot, xRot));
            }
        }
        particleEngine.tick();
        soundManager.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Ticks until stop() is called or the given number of ticks has run. */
    public void run(int maxTicks) {
        // Only ticks run here, and at most maxTicks of them, while Minecraft's run loop has no
        // tick limit and also renders frames.
        for (int i = 0; i < maxTicks && running; i++) tick();
    }

    /** Runs the task on the client's next tick. */
    public void execute(Runnable task) {
        // The task is always queued for the next tick, even on the client thread, where Minecraft
        // may run it at once.
        tasks.add(task);
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        // The screen is opened at a fixed 427 by 240, while Minecraft uses the window's GUI-scaled
        // size; a null screen stays null here, whereas Minecraft shows its title screen when no
        // world is loaded.
        if (screen != null) screen.init(this, 427, 240);
    }

    @Nullable
    public Overlay getOverlay() {
        return overlay;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return player == null ? null : connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public Map<Item, ItemColor> getItemColors() {
        return itemColors;
    }

    /** The resource packs here are what the classpath holds: assets/<namespace>/<path>. */
    private static final class ClasspathResources implements ResourceManager {
        @Override
        public InputStream open(ResourceLocation id) throws IOException {
            String name = "assets/" + id.getNamespace() + "/" + id.getPath();
            InputStream stream = Minecraft.class.getClassLoader().getResourceAsStream(name);
            if (stream == null) {
                stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
            }
            if (stream == null) {
                throw new FileNotFoundException(id.toString());
            }
            return stream;
        }
    }
}
