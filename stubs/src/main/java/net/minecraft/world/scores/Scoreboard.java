// Stand-in for Minecraft's Scoreboard: its teams and which team each scoreboard name is on (scores are not modelled).
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Changes here notify nothing, while the game's scoreboard calls hooks such as onTeamAdded and
 * onTeamRemoved, which its server subclass uses to update clients.
 */
public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByName = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    @Nullable
    public PlayerTeam getPlayerTeam(String name) {
        return teamsByName.get(name);
    }

    public PlayerTeam addPlayerTeam(String name) {
        if (teamsByName.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(this, name);
        teamsByName.put(name, team);
        return team;
    }

    public void removePlayerTeam(PlayerTeam team) {
        teamsByName.remove(team.getName());
        for (String player : team.getPlayers()) teamsByPlayer.remove(player);
    }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        if (getPlayersTeam(player) != null) removePlayerFromTeam(player);
        teamsByPlayer.put(player, team);
        return team.getPlayers().add(player);
    }

    public boolean removePlayerFromTeam(String player) {
        PlayerTeam team = teamsByPlayer.remove(player);
        return team != null && team.getPlayers().remove(player);
    }

    @Nullable
    public PlayerTeam getPlayersTeam(String player) {
        return teamsByPlayer.get(player);
    }
}
