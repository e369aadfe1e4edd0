// Stand-in for Minecraft's PlayerTeam: a named team of scoreboard names, with its friendly-fire rule.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;

public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public Set<String> getPlayers() {
        return players;
    }

    public void setAllowFriendlyFire(boolean allowFriendlyFire) {
    }
}
