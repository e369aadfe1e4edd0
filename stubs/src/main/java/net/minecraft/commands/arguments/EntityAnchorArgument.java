// Stand-in for Minecraft's EntityAnchorArgument: which point of an entity (feet or eyes) a look is aimed from.
package net.minecraft.commands.arguments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class EntityAnchorArgument {
    public enum Anchor {
        FEET,
        EYES;

        public Vec3 apply(Entity entity) {
            return this == EYES ? entity.getEyePosition() : entity.position();
        }
    }

    private EntityAnchorArgument() {
    }
}
