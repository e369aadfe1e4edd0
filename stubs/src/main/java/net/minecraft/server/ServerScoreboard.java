// Stand-in for Minecraft's ServerScoreboard: the server's scoreboard (syncing to clients is not modelled).
package net.minecraft.server;

import net.minecraft.world.scores.Scoreboard;

public class ServerScoreboard extends Scoreboard {
    public ServerScoreboard(MinecraftServer server) {
    }
}
