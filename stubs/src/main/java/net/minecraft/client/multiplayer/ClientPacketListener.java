// Stand-in for Minecraft's ClientPacketListener: the client's connection, with the server's player list.
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new ConcurrentHashMap<>();

    /** The server lists a player. */
    public void addPlayer(PlayerInfo info) {
        players.put(info.getProfile().getId(), info);
    }

    @Nullable
    public PlayerInfo getPlayerInfo(UUID id) {
        return players.get(id);
    }
}
