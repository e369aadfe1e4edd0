/*
 * Exercises the client side of paint in one process. A server level and a client level each hold
 * their own copy of every test entity, linked by matching ids and UUIDs and by a local network
 * connection, and the client is advanced one `MC.tick()` at a time. Each test paints, spawns or
 * sends something, ticks, and then inspects client state: `ClientPaintState` visuals, particles in
 * the particle engine, sounds, screens, or the shader and uniforms left bound in `RenderSystem`
 * after a render call. The `Minecraft` instance is static and shared, while levels and players are
 * new for each test instance and the connection is closed after each test.
 */
package dev.torlania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.ArrayList;
import io.redspace.ironsspellbooks.api.events.ModifySpellLevelEvent;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import io.redspace.ironsspellbooks.util.TooltipsUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.bus.api.EventPriority;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import dev.torlania.TorlaNia;
import dev.torlania.entity.ColorfulAmalgam;
import dev.torlania.entity.PaintBolt;
import dev.torlania.entity.PaintSpray;
import dev.torlania.entity.PortraitEntity;
import dev.torlania.network.BlackPuddlePayload;
import dev.torlania.registry.ColorItems;
import dev.torlania.server.BlockPaint;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.BossbarManager;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.network.PacketDistributor;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;
import top.theillusivec4.curios.api.client.ICurioRenderer;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorState;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.ColorStateManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Client jobs E1, E3 and E21, on the client side of the stand-in with a server in the same process. */
class ClientTest {
    /**
     * Built once through `client()`, which loads the mod for the client dist before fetching the
     * instance. Every test shares this instance and its particle engine, screen and sound manager.
     */
    private static final Minecraft MC = client();

    /**
     * A fresh server level per test instance, built without going through `Host`, so the mod is
     * loaded only once, for the client dist.
     */
    private final ServerLevel server = serverLevel();
    /**
     * The client's own copy of the world. Entities added here are what the render, particle and
     * sound checks see.
     */
    private final ClientLevel client = new ClientLevel(Level.OVERWORLD, Difficulty.NORMAL);
    private final LocalPlayer me = new LocalPlayer(client, new GameProfile(UUID.randomUUID(), "me"));
    /**
     * The server twin of `me` shares its game profile and therefore its UUID. Payloads the server
     * sends to it reach this client through the filter set up in the constructor.
     */
    private final ServerPlayer meOnServer = new ServerPlayer(server.getServer(), server, me.getGameProfile());

    ClientTest() {
        // The camera (the player's eyes) stands a few blocks from the husks, well within droplet range.
        me.moveTo(0, 64, 4);
        // Both copies of the player stand at the same spot, so the distances on the server match
        // what the client draws from.
        meOnServer.moveTo(0, 64, 4);
        me.setNoGravity(true);
        // The client player takes the server player's id, so id-keyed payloads about `meOnServer`
        // resolve to `me` on the client.
        me.setId(meOnServer.getId());
        // Makes `client` and `me` the level and player that `MC` ticks and renders.
        MC.setLevel(client, me);
        server.addFreshEntity(meOnServer);
        // Opens the local connection: the predicate accepts only the player whose UUID matches
        // `me`, and `MC::execute` queues each received payload on the client. This is why every
        // test ticks at least once before it reads synced state.
        NetworkRegistry.connectLocalClient(player -> player.getUUID().equals(me.getUUID()), MC::execute);
    }

    @AfterEach
    void disconnect() {
        // Closes the connection so the next test instance, with new players, can open its own.
        NetworkRegistry.disconnectLocalClient();
    }

    private static Minecraft client() {
        // Loading must happen before `getInstance()`, so that the instance starts with the mod's
        // client registrations in place.
        ModLoader.load(Dist.CLIENT);
        return Minecraft.getInstance();
    }

    private static ServerLevel serverLevel() {
        // A bare server host with a single overworld level. Nothing else on the server side is set
        // up here.
        MinecraftServer host = new MinecraftServer();
        ServerLevel level = new ServerLevel(host, Level.OVERWORLD);
        host.addLevel(level);
        return level;
    }

    /** A sturdy husk on the server at x, and the client's copy of it (same id and UUID), both over stone. */
    private Husk[] husk(double x) {
        // The server husk gets 1000 health, so repeated paint hits and their damage never kill it
        // during a test.
        Husk husk = EntityType.HUSK.create(server);
        husk.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        husk.setHealth(1000);
        husk.moveTo(x, 64, 0);
        server.addFreshEntity(husk);
        // The client copy is a separate entity that only mirrors the server husk. Nothing keeps
        // the two in step beyond the id, UUID and position set here.
        Husk copy = EntityType.HUSK.create(client);
        copy.setId(husk.getId());
        // Payloads name the entity by both id and UUID. The clear test shows that a payload with
        // the right id but another UUID is ignored, so the copy must carry both.
        copy.setUUID(husk.getUUID());
        copy.moveTo(x, 64, 0);
        // Without gravity the client copy stays at y 64, because the client level does not
        // simulate it against the server's position.
        copy.setNoGravity(true);
        client.addEntity(copy);
        // Lays a 7x7 stone floor at y 63 around the husk on the client only, giving droplets and
        // splashes a surface to land on and stain.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) client.setBlockAndUpdate(new BlockPos((int) x + dx, 63, dz), Blocks.STONE.defaultBlockState());
        }
        return new Husk[] {husk, copy};
    }

    private void paint(LivingEntity target, BaseColor color) {
        // The local player is the caster unless another is given. The overload below lets the husk
        // paint the player.
        paint(target, meOnServer, color);
    }

    private void paint(LivingEntity target, LivingEntity caster, BaseColor color) {
        // Every hit uses the RED spell with potency 1.0 and a last argument of 1f. The caster is
        // passed twice, and only the target, caster and base colour vary.
        ColorStateManager.hit(target, caster, caster, ColorRegistries.RED.get(), color, 1.0, 1f);
    }

    private static void tick(int ticks) {
        // Each client tick also runs payload work queued by the connection, so one tick is enough
        // for a payload to arrive.
        for (int i = 0; i < ticks; i++) MC.tick();
    }

    private static float uniform(ShaderInstance shader, String name) {
        // Returns the first value of the named uniform. For colour uniforms that is the red
        // channel; for scalars such as `Coverage` it is the whole value.
        return shader.safeGetUniform(name).values()[0];
    }

    @Test
    void e1SyncedRedPaintEasesInOnTheClientAndReachesThePaintLayer() {
        Husk[] husk = husk(0);
        paint(husk[0], BaseColor.RED);
        // The payload waits for the client's tick (enqueueWork), then eases in over five ticks.
        assertNull(ClientPaintState.get(husk[1]));
        tick(1);
        ClientPaintState.Visual visual = ClientPaintState.get(husk[1]);
        assertNotNull(visual);
        assertEquals(ColorState.RED, visual.state());
        // The ease-in runs over five ticks: after the first tick coverage is 0.34 / 5 = 0.068, and
        // after four more it reaches the full 0.34 of one stack.
        assertEquals(0.34 / 5, visual.coverage(0), 1e-6);
        tick(4);
        assertEquals(0.34, visual.coverage(0), 1e-9);

        // The local player, painted on the server, is drawn with the paint pass: the layer binds the
        // paint shader with red's base tone and the coverage of one stack.
        paint(meOnServer, husk[0], BaseColor.RED);
        // Six ticks cover the tick that applies the payload plus the five-tick ease-in.
        tick(6);
        assertNotNull(ClientPaintState.get(me));
        // Renders the player at the origin with packed light 0xF000F0, full sky and block light,
        // into a fresh immediate buffer. The check then reads whichever shader the render left
        // bound.
        MC.getEntityRenderDispatcher().render(me, 0, 0, 0, 0, 0, new PoseStack(),
                MultiBufferSource.immediate(new com.mojang.blaze3d.vertex.ByteBufferBuilder(256)), 0xF000F0);
        ShaderInstance shader = com.mojang.blaze3d.systems.RenderSystem.getShader();
        assertEquals(dev.torlania.TorlaNia.id("paint"), shader.getId());
        // 0xD8 / 255 ≈ 0.847 is the red channel of red's base tone as passed to the shader.
        assertEquals(0xD8 / 255f, shader.safeGetUniform("PaintBase").values()[0], 1e-6);
        assertEquals(0.34f, uniform(shader, "Coverage"), 1e-6);
    }

    @Test
    void clientVisualIsDroppedByAClearPayloadAndWhenItsEntityLeaves() {
        Husk[] husk = husk(0);
        paint(husk[0], BaseColor.RED);
        tick(1);
        // A clear for the same id but another UUID (an earlier owner of the id) keeps the visual.
        ClientPaintState.receive(new dev.torlania.network.ColorSyncPayload(Level.OVERWORLD.location(),
                husk[0].getId(), UUID.randomUUID(), 0, 0, 0, 0, 0L, -1L, 0L, false, 0, false));
        assertNotNull(ClientPaintState.get(husk[1]));
        // Discarding the client copy removes its visual by itself, with no payload from the
        // server.
        husk[1].discard();
        assertNull(ClientPaintState.get(husk[1]));
    }

    @Test
    void e3EnteringYellowFlingsFourteenYellowDropletsThatStainTheFloor() {
        Husk[] husk = husk(0);
        paint(husk[0], BaseColor.RED);
        tick(1);
        // Taken as a baseline because the particle engine is shared with earlier tests and may
        // still hold their particles.
        int before = droplets().size();
        paint(husk[0], BaseColor.GREEN);
        tick(1);
        List<DropletParticle> flung = droplets();
        // The green hit's own splash (13 droplets, a new tier) and the yellow mix splash (14).
        assertEquals(before + 13 + 14, flung.size());
        // Flight lasts at most 24 ticks; droplets still alive after that have landed and stained.
        tick(26);
        // After 26 ticks, past the longest 24-tick flight, any droplet still alive has landed, and
        // the render below expects its stain.
        assertFalse(droplets().isEmpty());
        // Firing the after-entities stage makes the block-paint renderer draw the stains, which
        // binds its shader.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, new PoseStack(),
                MC.gameRenderer.getMainCamera(), 0));
        ShaderInstance shader = com.mojang.blaze3d.systems.RenderSystem.getShader();
        assertEquals(dev.torlania.TorlaNia.id("paint_block"), shader.getId());
        // The base tone is packed as 0xRRGGBB, so `>> 16 & 0xFF` takes its red byte, which is
        // compared against the uniform's red channel.
        int yellow = PaintPalette.of(ColorState.YELLOW).base();
        assertEquals((yellow >> 16 & 0xFF) / 255f, shader.safeGetUniform("PaintBase").values()[0], 1e-6);
    }

    private static List<DropletParticle> droplets() {
        return MC.particleEngine.particles().stream().filter(p -> p instanceof DropletParticle)
                .map(p -> (DropletParticle) p).toList();
    }

    private static void render(RenderLevelStageEvent.Stage stage) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), MC.gameRenderer.getMainCamera(), 0));
    }

    /** The shader the last batch was drawn with; null when nothing was drawn since clearShader(). */
    private static ShaderInstance drawnWith() {
        // Reads the shader `RenderSystem` holds now, which is whatever the last draw bound.
        return RenderSystem.getShader();
    }

    private static void clearShader() {
        // Sets a supplier that yields null, so `drawnWith()` reads null until a later draw binds a
        // real shader.
        RenderSystem.setShader(() -> null);
    }

    private static float red(ShaderInstance shader, String name) {
        // Same as `uniform`: the first value of the named uniform, used here for red channels and
        // scalar uniforms alike.
        return shader.safeGetUniform(name).values()[0];
    }

    private static <T> List<T> particles(Class<T> type) {
        // Filters the shared particle engine by class, so other particle types do not disturb the
        // counts.
        return MC.particleEngine.particles().stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void e2PortraitOfThePlayerShowsItsPaintAsAStatue() {
        Husk[] painter = husk(0);
        // The player is moved off the husk's spot on both sides before the server paints its
        // portrait.
        me.moveTo(2, 64, 2);
        meOnServer.moveTo(2, 64, 2);
        // The portrait is built on the server from the painter husk and the server player.
        PortraitEntity portrait = PortraitEntity.paint(server, painter[0], meOnServer, BaseColor.BLUE, 1.0, 20f, 8f, 200);
        // The client's copy, with the synced data the server's entity packets carry.
        PortraitEntity copy = ColorRegistries.PORTRAIT.get().create(client);
        copy.setId(portrait.getId());
        copy.setUUID(portrait.getUUID());
        copy.moveTo(portrait.getX(), portrait.getY(), portrait.getZ());
        // Copies every non-default synced value of the server portrait into the client copy, so
        // the copy has the same synced state the entity packets would give it.
        copy.getEntityData().assignValues(portrait.getEntityData().getNonDefaultValues());
        client.addEntity(copy);
        // Six ticks: one to receive the paint payload and five for the ease-in.
        tick(6);
        ClientPaintState.Visual paint = ClientPaintState.get(copy);
        assertNotNull(paint);
        // Clears the bound shader so that the render below must bind `paint` itself rather than
        // one left over from an earlier draw.
        clearShader();
        MC.getEntityRenderDispatcher().render(copy, 0, 0, 0, 0, 0, new PoseStack(),
                MultiBufferSource.immediate(new ByteBufferBuilder(256)), LightTexture.FULL_BRIGHT);
        // The player figure is drawn with the portrait's paint at statue coverage.
        assertEquals(TorlaNia.id("paint"), drawnWith().getId());
        // Statue coverage is 0.97, against 0.34 for one stack in the first test.
        assertEquals(0.97f, red(drawnWith(), "Coverage"), 1e-6);
        assertEquals((PaintPalette.of(paint.state()).base() >> 16 & 0xFF) / 255f, red(drawnWith(), "PaintBase"), 1e-6);
        // A zero `Gray` uniform means the figure is drawn in colour, not greyed.
        assertEquals(0f, red(drawnWith(), "Gray"));
    }

    @Test
    void e4PlainDropletFromTheProviderLandsLingersAndLeavesNoStain() {
        husk(0);
        // A droplet added through its particle type, with zero velocity, above the stone floor
        // laid by `husk(0)`. It is not tied to any painted entity.
        client.addParticle(ColorRegistries.DROPLET.get(), 1.5, 64.6, 1.5, 0, 0, 0);
        tick(1);
        assertEquals(1, particles(DropletParticle.class).size());
        // In flight it lives at most 24 ticks; landed, 30 to 60 more.
        tick(30);
        assertEquals(1, particles(DropletParticle.class).size());
        // After 91 ticks in all it is past the longest 30-to-60-tick linger, so the engine has
        // removed it.
        tick(60);
        assertTrue(particles(DropletParticle.class).isEmpty());
        clearShader();
        render(RenderLevelStageEvent.Stage.AFTER_ENTITIES);
        // A null shader after the stage means nothing was drawn, so the plain droplet left no
        // stain.
        assertNull(drawnWith());
    }

    @Test
    void e5AFlyingBoltTrailsThreeDropletsEachClientTick() {
        PaintBolt bolt = ColorRegistries.BOLT.get().create(client);
        bolt.moveTo(0, 66, 0);
        // Moving at 0.4 blocks per tick along x, the bolt must leave three droplets in a single
        // client tick.
        bolt.setDeltaMovement(0.4, 0, 0);
        client.addEntity(bolt);
        tick(1);
        assertEquals(3, particles(DropletParticle.class).size());
    }

    @Test
    void e6ServerSplashOnTerrainIsDrawnUntilItsBlockIsBroken() {
        husk(0);
        // The server-side splash at the husk's floor, with an upward normal and colour BLUE,
        // reaches the client as a payload that the next tick applies.
        BlockPaint.splash(server, new Vec3(0.5, 64, 0.5), new Vec3(0, 1, 0), 1.5f, ColorState.BLUE);
        tick(1);
        clearShader();
        render(RenderLevelStageEvent.Stage.AFTER_ENTITIES);
        assertEquals(TorlaNia.id("paint_block"), drawnWith().getId());
        assertEquals((PaintPalette.of(ColorState.BLUE).base() >> 16 & 0xFF) / 255f, red(drawnWith(), "PaintBase"), 1e-6);
        // Breaking the painted floor takes the paint with it within five ticks.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) client.setBlockAndUpdate(new BlockPos(dx, 63, dz), Blocks.AIR.defaultBlockState());
        }
        // The painted floor is gone within these five ticks, so the renderer has dropped the
        // splash.
        tick(5);
        clearShader();
        render(RenderLevelStageEvent.Stage.AFTER_ENTITIES);
        assertNull(drawnWith());
    }

    @Test
    void e7BlackPuddleIsDrawnOnItsBlockUntilItExpires() {
        husk(0);
        BlockPos floor = new BlockPos(1, 63, 1);
        // Sent straight from the server to the player. The entry gives the floor position as a
        // packed long and an expiry ten ticks ahead of the client's game time.
        PacketDistributor.sendToPlayer(meOnServer, new BlackPuddlePayload(Level.OVERWORLD.location(),
                List.of(new BlackPuddlePayload.Entry(floor.asLong(), 2, client.getGameTime() + 10))));
        tick(1);
        clearShader();
        render(RenderLevelStageEvent.Stage.AFTER_ENTITIES);
        assertEquals(TorlaNia.id("paint_block"), drawnWith().getId());
        // A `Gradient` uniform of 1 is what distinguishes a black puddle from a flat splash, which
        // share the `paint_block` shader.
        assertEquals(1f, red(drawnWith(), "Gradient"));
        // Ten more ticks carry the client's game time past the entry's expiry, so the renderer
        // stops drawing the puddle.
        tick(10);
        clearShader();
        render(RenderLevelStageEvent.Stage.AFTER_ENTITIES);
        assertNull(drawnWith());
    }

    @Test
    void e8EveryModEntityTypeHasARendererThatDrawsIt() {
        // All eleven mod entity types are checked in one loop, and the type's name labels any
        // failure.
        for (EntityType<?> type : List.of(ColorRegistries.BOLT.get(), ColorRegistries.ARC.get(), ColorRegistries.SPRAY.get(),
                ColorRegistries.RAIN.get(), ColorRegistries.PORTRAIT.get(), ColorRegistries.DESPAIR_BOLT.get(),
                ColorRegistries.MAW.get(), ColorRegistries.APPRENTICE.get(), ColorRegistries.MASTER.get(),
                ColorRegistries.MAD.get(), ColorRegistries.AMALGAM.get())) {
            // The entities are created but never added to a level, so only their renderers are
            // exercised.
            Entity entity = type.create(client);
            entity.moveTo(0, 65, 0);
            // The motion and the 0.5 partial tick passed to `render` drive the render path with
            // movement and interpolation values that are not zero.
            entity.setDeltaMovement(0.3, 0, 0);
            assertNotNull(MC.getEntityRenderDispatcher().getRenderer(entity), type.toString());
            // The check is that the draw completes without throwing, for every type in the list.
            MC.getEntityRenderDispatcher().render(entity, 0, 0, 0, 0, 0.5f, new PoseStack(),
                    MultiBufferSource.immediate(new ByteBufferBuilder(256)), LightTexture.FULL_BRIGHT);
        }
    }

    @Test
    void e9TrueColorStrikeShowsOneStreakThatEndsWithoutReadingPastItsFrames() {
        // A COMMON-rarity strike on the server from the local player. Its visual arrives as one
        // particle after a tick.
        ColorRegistries.TRUE_STRIKE.get().strike(server, meOnServer, SpellRarity.COMMON, false);
        tick(1);
        assertEquals(1, particles(PaintStrikeParticle.class).size());
        // Eight more ticks end the streak, and the engine removes it without error.
        tick(8);
        assertTrue(particles(PaintStrikeParticle.class).isEmpty());
    }

    @Test
    void e10AmalgamBossBarTakesItsFrameAndLetsGoWhenItLeaves() {
        ColorfulAmalgam amalgam = ColorRegistries.AMALGAM.get().create(client);
        amalgam.moveTo(0, 64, -4);
        client.addEntity(amalgam);
        tick(1);
        // The sprite `AmalgamBar` gives for the COLOR phase is registered under the amalgam's UUID
        // as soon as it is on the client.
        assertEquals(AmalgamBar.sprite(ColorfulAmalgam.Phase.COLOR), BossbarManager.getSprite(amalgam.getUUID()));
        amalgam.discard();
        // Discarding the amalgam drops the sprite at once, without a tick.
        assertNull(BossbarManager.getSprite(amalgam.getUUID()));
    }

    @Test
    void e11SprayLoopRisesWhileTheSprayLastsAndFadesAfter() {
        // Snapshot of the sounds already playing, so the loop started by the spray can be
        // isolated.
        List<?> before = MC.getSoundManager().playing();
        PaintSpray spray = new PaintSpray(client, me);
        client.addEntity(spray);
        List<TickableSoundInstance> started = new ArrayList<>(MC.getSoundManager().playing());
        // `removeAll` leaves only the sounds that started when the spray joined the level, and the
        // first of those is taken as the loop.
        started.removeAll(before);
        SoundInstance loop = started.get(0);
        assertEquals(ColorRegistries.SPRAY_SOUND.get().getLocation(), loop.getLocation());
        // The loop starts at a quarter volume and rises to full over three ticks.
        assertEquals(0.25f, loop.getVolume());
        tick(3);
        assertEquals(1f, loop.getVolume());
        spray.discard();
        tick(3);
        // After the spray is discarded the loop stays active for three more ticks and stops on the
        // fourth.
        assertTrue(MC.getSoundManager().isActive(loop));
        tick(1);
        assertFalse(MC.getSoundManager().isActive(loop));
    }

    @Test
    void e12SketchbookUsedInTheAirOpensItsPageWithADoneButton() {
        ColorItems.MADMANS_SKETCHBOOK.get().use(client, me, InteractionHand.MAIN_HAND);
        // Using the sketchbook on the client level opens its screen straight away, without a tick.
        SketchbookScreen page = assertInstanceOf(SketchbookScreen.class, MC.screen);
        // A screen that does not pause keeps the world running behind the page.
        assertFalse(page.isPauseScreen());
        // The `Done` button must be the first child, and pressing it closes the screen.
        Button done = assertInstanceOf(Button.class, page.children().get(0));
        assertEquals(CommonComponents.GUI_DONE.getString(), done.getMessage().getString());
        done.onPress();
        assertNull(MC.screen);
        // On the server side the sketchbook opens nothing.
        ColorItems.MADMANS_SKETCHBOOK.get().use(server, meOnServer, InteractionHand.MAIN_HAND);
        assertNull(MC.screen);
    }

    @Test
    void e13ColourScrollTooltipShowsTheNumbersOfTheScrollsOwnLevel() {
        // A level boost of 3 for this reader: the spell mod writes the scroll's lines at level 4.
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ModifySpellLevelEvent.class, e -> {
            if (e.getEntity() == me) e.setLevel(e.getLevel() + 3);
        });
        AbstractSpell red = ColorRegistries.RED.get();
        ItemStack scroll = new ItemStack(ItemRegistry.SCROLL.get());
        // Writes RED at level 1 into the scroll's container; the listener would report level 4 for
        // `me`.
        ISpellContainer.createScrollContainer(red, 1, scroll);
        List<Component> lines = scroll.getTooltipLines(Item.TooltipContext.EMPTY, me, TooltipFlag.NORMAL);
        // No language is loaded, so the lines are compared as components (key, numbers and style).
        List<Component> own = indented(red, 1);
        List<Component> boosted = indented(red, 4);
        assertFalse(own.equals(boosted));
        assertTrue(lines.containsAll(own), lines.toString());
        // No line found only at level 4 may appear, so the tooltip must show the scroll's own
        // level 1 despite the reader's boost.
        assertTrue(boosted.stream().filter(line -> !own.contains(line)).noneMatch(lines::contains), lines.toString());
    }

    private List<Component> indented(AbstractSpell spell, int level) {
        // Builds each line as a literal space followed by the spell's line in the reader's style
        // for that spell, mirroring how the tooltip indents them.
        return spell.getUniqueInfo(level, me).stream().map(line -> (Component) Component.literal(" ")
                .append(line.withStyle(TooltipsUtils.getStyleFor(me, spell)))).toList();
    }

    @Test
    void e14PaintRootLeavesTheFieldOfViewAsUnrooted() {
        // Works on the client player's attribute directly, with no server involved.
        AttributeInstance speed = me.getAttribute(Attributes.MOVEMENT_SPEED);
        // The server's root, as the attribute sync brings it to the client player.
        speed.addTransientModifier(new AttributeModifier(TorlaNia.id("paint_root"), -1.0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        // Vanilla's walking field of view is (speed / walkingSpeed + 1) / 2. With a speed of 0
        // that gives (0 + 1) / 2 = 0.5, a zoom-in.
        float vanilla = (float) (speed.getValue() / me.getAbilities().getWalkingSpeed() + 1) / 2;
        ComputeFovModifierEvent event = NeoForge.EVENT_BUS.post(new ComputeFovModifierEvent(me, vanilla));
        assertEquals(0.5f, vanilla);
        // The mod's listener on the event sets the modifier back to 1, so being rooted by paint
        // does not narrow the view.
        assertEquals(1f, event.getNewFovModifier(), 1e-6);
    }

    @Test
    void e15AbyssalEyeLightsPaintedCreaturesForItsWearerOnly() {
        Husk[] husk = husk(0);
        paint(husk[0], BaseColor.RED);
        tick(1);
        assertFalse(husk[1].isCurrentlyGlowing());
        // Puts the eye into the first `charm` slot of the client player's Curios inventory.
        CuriosApi.getCuriosInventory(me).orElseThrow().getStacksHandler("charm").orElseThrow().getStacks()
                .setStackInSlot(0, new ItemStack(ColorItems.ABYSSAL_EYE.get()));
        tick(1);
        // Only the client copy glows, and only for the wearer, because the glow is set by client
        // code.
        assertTrue(husk[1].isCurrentlyGlowing());
        // The server husk never glows, so the eye sends nothing back to the server.
        assertFalse(husk[0].isCurrentlyGlowing());
        // Taking the eye off switches off the glow it lit.
        CuriosApi.getCuriosInventory(me).orElseThrow().getStacksHandler("charm").orElseThrow().getStacks()
                .setStackInSlot(0, ItemStack.EMPTY);
        tick(1);
        assertFalse(husk[1].isCurrentlyGlowing());
    }

    @Test
    void e16DyedGarbTintsClothWithTheDyeAndTrimNearWhite() {
        ItemStack garb = new ItemStack(ColorItems.ARTIST_CHESTPLATE.get());
        ItemColor tint = MC.getItemColors().get(garb.getItem());
        // Undyed, layer 0 tints with opaque white, which leaves the texture unchanged.
        assertEquals(0xFFFFFFFF, tint.getColor(garb, 0));
        garb.set(DataComponents.DYED_COLOR, new DyedItemColor(0x804020, true));
        // Once dyed, layer 0 returns the dye's RGB with full alpha added: 0x804020 becomes
        // 0xFF804020.
        assertEquals(0xFF804020, tint.getColor(garb, 0));
        // Layer 1, the trim, ignores the dye and stays at a near-white 0xFFFFF5F0.
        assertEquals(0xFFFFF5F0, tint.getColor(garb, 1));
    }

    @Test
    void e17ArtistArmourGetsTheGeckoLibRendererWithThePaintLayer() {
        ItemStack garb = new ItemStack(ColorItems.ARTIST_CHESTPLATE.get());
        // Asks GeckoLib's provider for the chest piece's renderer, passing no base model.
        GeoArmorRenderer<?> renderer = GeoRenderProvider.of(garb).getGeoArmorRenderer(me, garb, EquipmentSlot.CHEST, null);
        assertInstanceOf(ArtistArmorRenderer.class, renderer);
        // Of the renderer's layers, at least one must be the mod's paint layer.
        assertTrue(renderer.getRenderLayers().stream().anyMatch(GeoArmorPaintLayer.class::isInstance));
    }

    @Test
    void e18TravelEaselDrawsItsBakedModelOnAHumanoidWearer() {
        // The easel's Curios renderer is fetched from the registry; `orElseThrow` fails the test
        // if none is registered.
        ICurioRenderer easel = CuriosRendererRegistry.getRenderer(ColorItems.TRAVEL_EASEL.get()).orElseThrow();
        assertInstanceOf(EaselRenderer.class, easel);
        // The palette reuses the spell mod's spellbook curio renderer instead of its own.
        assertInstanceOf(io.redspace.ironsspellbooks.render.SpellBookCurioRenderer.class,
                CuriosRendererRegistry.getRenderer(ColorItems.RAINBOW_PALETTE.get()).orElseThrow());
        PlayerRenderer wearer = (PlayerRenderer) MC.getEntityRenderDispatcher().getRenderer(me);
        // Draws the easel in slot 0 of `back`, with the local player as the wearer. Completing
        // without an exception is part of the check.
        easel.render(new ItemStack(ColorItems.TRAVEL_EASEL.get()), new SlotContext("back", me, 0, false, true),
                new PoseStack(), wearer, MultiBufferSource.immediate(new ByteBufferBuilder(256)), LightTexture.FULL_BRIGHT,
                0, 0, 0, 0, 0, 0);
        // The baked easel layer has nine named children.
        assertEquals(9, MC.getEntityModels().bakeLayer(EaselRenderer.LAYER).childNames().size());
    }

    @Test
    void e19GreatBrushIsHeldLikeAStaff() {
        // The brush uses the spell mod's staff extensions, which give it the staff's held pose.
        assertInstanceOf(io.redspace.ironsspellbooks.render.ClientStaffItemExtensions.class,
                IClientItemExtensions.of(new ItemStack(ColorItems.GREAT_BRUSH.get())));
    }

    @Test
    void e20ParticleBudgetOfZeroRemovesEveryDroplet() {
        Husk[] husk = husk(0);
        // A budget of 0 applies to the hit below. The `finally` restores 160 so that later tests,
        // which share the static config, get their droplets.
        PaintConfig.PARTICLE_BUDGET.set(0);
        try {
            paint(husk[0], BaseColor.RED);
            tick(1);
        } finally {
            PaintConfig.PARTICLE_BUDGET.set(160);
        }
        // The paint visual still arrives, so the budget limits only the particles.
        assertNotNull(ClientPaintState.get(husk[1]));
        assertTrue(particles(DropletParticle.class).isEmpty());
    }

    @Test
    void e21SmokeRunReportsReadinessAndStopsTheClient() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The system property switches `MC.run` into a smoke run, which is expected to stop by
        // itself. The `finally` clears the property for the other tests.
        System.setProperty("torlania.clientSmoke", "true");
        try {
            // Captures stderr to an auto-flushing stream so the readiness line can be searched for
            // afterwards.
            System.setErr(new PrintStream(log, true));
            MC.run(400);
        } finally {
            // The real stderr comes back before the asserts, so failure messages print normally.
            System.setErr(err);
            System.clearProperty("torlania.clientSmoke");
        }
        // The run must have stopped the client and logged all three readiness flags as true.
        assertFalse(MC.isRunning());
        assertTrue(log.toString().contains(
                "CLIENT_SMOKE: paintShaderReady=true, blockPaintShaderReady=true, dropletSpritesReady=true"), log.toString());
    }
}
