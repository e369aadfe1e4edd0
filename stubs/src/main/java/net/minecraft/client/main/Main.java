// Stand-in for Minecraft's client entry point: loads the mods on the client side, joins a client world as a local player and ticks until the client stops.
package net.minecraft.client.main;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;

public final class Main {
    /** Arguments: the most ticks to run (1200 by default); the run ends sooner when the client stops. */
    public static void main(String[] args) {
        for (ModContainer mod : ModLoader.load(Dist.CLIENT)) System.out.println("loaded mod " + mod.getModId() + " (client)");
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = new ClientLevel(Level.OVERWORLD, Difficulty.NORMAL);
        minecraft.setLevel(level, new LocalPlayer(level, new GameProfile(UUID.randomUUID(), "Player")));
        minecraft.run(args.length > 0 ? Integer.parseInt(args[0]) : 1200);
        System.out.println("client ticked to game time " + level.getGameTime() + (minecraft.isRunning() ? "" : ", stopped"));
    }

    private Main() {
    }
}
