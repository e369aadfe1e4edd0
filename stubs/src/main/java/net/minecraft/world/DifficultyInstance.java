// Stand-in for Minecraft's DifficultyInstance: the difficulty in force at a place (regional effects not modelled).
package net.minecraft.world;

public class DifficultyInstance {
    public DifficultyInstance(Difficulty base) {
    }
}
