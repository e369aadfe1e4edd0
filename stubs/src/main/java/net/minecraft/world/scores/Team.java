// Stand-in for Minecraft's Team: a scoreboard team, allied with itself.
package net.minecraft.world.scores;

public abstract class Team {
    public boolean isAlliedTo(Team other) {
        return other == this;
    }

    public abstract String getName();
}
