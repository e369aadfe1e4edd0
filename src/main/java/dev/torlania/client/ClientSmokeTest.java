/*
 * Checks each call whether the client has finished loading resources and has its paint shaders and
 * droplet sprites ready, then logs the result and stops the client, or logs a timeout after 400
 * calls.
 */
package dev.torlania.client;

import net.minecraft.client.Minecraft;

import org.slf4j.LoggerFactory;

/**
 * Does nothing unless the system property torlania.clientSmoke is true. It then logs shader and
 * sprite readiness and stops the client.
 */
final class ClientSmokeTest {

    private static int ticks;

    static void tick() {
        // The property is read on every call, so ticks counts only while it is set.
        if (!Boolean.getBoolean("torlania.clientSmoke")) return;

        Minecraft minecraft = Minecraft.getInstance();
        ticks++;
        boolean resources = minecraft.getOverlay() == null;
        boolean ready = resources
            && PaintRenderType.available() && BlockPaintClient.available()
            && DropletParticle.ready();
        // Readiness alone is not enough; more than 40 calls must have passed.
        if (ready && ticks > 40) {
            LoggerFactory.getLogger("TorlaNia").info(
                "CLIENT_SMOKE: paintShaderReady={}, blockPaintShaderReady={}, dropletSpritesReady={}",
                PaintRenderType.available(), BlockPaintClient.available(), DropletParticle.ready());
            minecraft.stop();
        } else if (ticks > 400) {
            LoggerFactory.getLogger("TorlaNia").error("CLIENT_SMOKE: startup timed out");
            minecraft.stop();
        }
    }

    private ClientSmokeTest() {}
}
