// Stand-in for NeoForge's OnDatapackSyncEvent: data packs are being synced to all players (player null) or to one joining player.
package net.neoforged.neoforge.event;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.bus.api.Event;

public class OnDatapackSyncEvent extends Event {
    public OnDatapackSyncEvent(PlayerList playerList, @Nullable ServerPlayer player) {
    }
}
