// Stand-in for Minecraft's PlayerSkin: the player skin models.
package net.minecraft.client.resources;

public record PlayerSkin() {
    public enum Model {
        SLIM("slim"), WIDE("default");

        Model(String id) {
        }
    }
}
