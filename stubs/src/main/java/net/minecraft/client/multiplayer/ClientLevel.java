// Stand-in for Minecraft's ClientLevel: the world as the client sees it (a client-side Level without a server).
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final Difficulty difficulty;

    /** A client world of the dimension, at the difficulty the server announced. */
    public ClientLevel(ResourceKey<Level> dimension, Difficulty difficulty) {
        super(dimension, true);
        this.difficulty = difficulty;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public Difficulty getDifficulty() {
        return difficulty;
    }
}
