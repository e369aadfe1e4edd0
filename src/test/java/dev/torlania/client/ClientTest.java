package dev.torlania.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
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
    private static final Minecraft MC = client();

    private final ServerLevel server = serverLevel();
    private final ClientLevel client = new ClientLevel(Level.OVERWORLD, Difficulty.NORMAL);
    private final LocalPlayer me = new LocalPlayer(client, new GameProfile(UUID.randomUUID(), "me"));
    private final ServerPlayer meOnServer = new ServerPlayer(server.getServer(), server, me.getGameProfile());

    ClientTest() {
        // The camera (the player's eyes) stands a few blocks from the husks, well within droplet range.
        me.moveTo(0, 64, 4);
        meOnServer.moveTo(0, 64, 4);
        me.setNoGravity(true);
        me.setId(meOnServer.getId());
        MC.setLevel(client, me);
        server.addFreshEntity(meOnServer);
        NetworkRegistry.connectLocalClient(player -> player.getUUID().equals(me.getUUID()), MC::execute);
    }

    @AfterEach
    void disconnect() {
        NetworkRegistry.disconnectLocalClient();
    }

    private static Minecraft client() {
        ModLoader.load(Dist.CLIENT);
        return Minecraft.getInstance();
    }

    private static ServerLevel serverLevel() {
        MinecraftServer host = new MinecraftServer();
        ServerLevel level = new ServerLevel(host, Level.OVERWORLD);
        host.addLevel(level);
        return level;
    }

    /** A sturdy husk on the server at x, and the client's copy of it (same id and UUID), both over stone. */
    private Husk[] husk(double x) {
        Husk husk = EntityType.HUSK.create(server);
        husk.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        husk.setHealth(1000);
        husk.moveTo(x, 64, 0);
        server.addFreshEntity(husk);
        Husk copy = EntityType.HUSK.create(client);
        copy.setId(husk.getId());
        copy.setUUID(husk.getUUID());
        copy.moveTo(x, 64, 0);
        copy.setNoGravity(true);
        client.addEntity(copy);
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) client.setBlockAndUpdate(new BlockPos((int) x + dx, 63, dz), Blocks.STONE.defaultBlockState());
        }
        return new Husk[] {husk, copy};
    }

    private void paint(LivingEntity target, BaseColor color) {
        paint(target, meOnServer, color);
    }

    private void paint(LivingEntity target, LivingEntity caster, BaseColor color) {
        ColorStateManager.hit(target, caster, caster, ColorRegistries.RED.get(), color, 1.0, 1f);
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) MC.tick();
    }

    private static float uniform(ShaderInstance shader, String name) {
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
        assertEquals(0.34 / 5, visual.coverage(0), 1e-6);
        tick(4);
        assertEquals(0.34, visual.coverage(0), 1e-9);

        // The local player, painted on the server, is drawn with the paint pass: the layer binds the
        // paint shader with red's base tone and the coverage of one stack.
        paint(meOnServer, husk[0], BaseColor.RED);
        tick(6);
        assertNotNull(ClientPaintState.get(me));
        MC.getEntityRenderDispatcher().render(me, 0, 0, 0, 0, 0, new PoseStack(),
                MultiBufferSource.immediate(new com.mojang.blaze3d.vertex.ByteBufferBuilder(256)), 0xF000F0);
        ShaderInstance shader = com.mojang.blaze3d.systems.RenderSystem.getShader();
        assertEquals(dev.torlania.TorlaNia.id("paint"), shader.getId());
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
        husk[1].discard();
        assertNull(ClientPaintState.get(husk[1]));
    }

    @Test
    void e3EnteringYellowFlingsFourteenYellowDropletsThatStainTheFloor() {
        Husk[] husk = husk(0);
        paint(husk[0], BaseColor.RED);
        tick(1);
        int before = droplets().size();
        paint(husk[0], BaseColor.GREEN);
        tick(1);
        List<DropletParticle> flung = droplets();
        // The green hit's own splash (13 droplets, a new tier) and the yellow mix splash (14).
        assertEquals(before + 13 + 14, flung.size());
        // Flight lasts at most 24 ticks; droplets still alive after that have landed and stained.
        tick(26);
        assertFalse(droplets().isEmpty());
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, new PoseStack(),
                MC.gameRenderer.getMainCamera(), 0));
        ShaderInstance shader = com.mojang.blaze3d.systems.RenderSystem.getShader();
        assertEquals(dev.torlania.TorlaNia.id("paint_block"), shader.getId());
        int yellow = PaintPalette.of(ColorState.YELLOW).base();
        assertEquals((yellow >> 16 & 0xFF) / 255f, shader.safeGetUniform("PaintBase").values()[0], 1e-6);
    }

    private static List<DropletParticle> droplets() {
        return MC.particleEngine.particles().stream().filter(p -> p instanceof DropletParticle)
                .map(p -> (DropletParticle) p).toList();
    }

    @Test
    void e21SmokeRunReportsReadinessAndStopsTheClient() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setProperty("torlania.clientSmoke", "true");
        try {
            System.setErr(new PrintStream(log, true));
            MC.run(400);
        } finally {
            System.setErr(err);
            System.clearProperty("torlania.clientSmoke");
        }
        assertFalse(MC.isRunning());
        assertTrue(log.toString().contains(
                "CLIENT_SMOKE: paintShaderReady=true, blockPaintShaderReady=true, dropletSpritesReady=true"), log.toString());
    }
}
