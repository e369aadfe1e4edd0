// Stand-in for Minecraft's BakedQuad: one quad of a baked block model, facing a direction.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

public class BakedQuad {
    private final Direction direction;

    public BakedQuad(Direction direction) {
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }
}
