package dev.torlania;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/** Loads the mod as the server start does (once per run) and builds a fresh level to test in. */
public final class Host {
    public static ServerLevel level() {
        ModLoader.load(Dist.DEDICATED_SERVER);
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = new ServerLevel(server, Level.OVERWORLD);
        server.addLevel(level);
        return level;
    }

    private Host() {
    }
}
