// Stand-in for the spell mod's RaycastBuilder: a ray cast from an entity's eyes, set up step by step.
package io.redspace.ironsspellbooks.api.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class RaycastBuilder {
    private final Level level;
    private final Entity origin;
    private float range = 16.0F;
    private boolean checkForBlocks = true;
    private float bbInflation;

    private RaycastBuilder(Level level, Entity origin) {
        this.level = level;
        this.origin = origin;
    }

    public static RaycastBuilder begin(Level level, Entity origin) {
        return new RaycastBuilder(level, origin);
    }

    public RaycastBuilder range(float range) {
        this.range = range;
        return this;
    }

    public RaycastBuilder checkForBlocks(boolean checkForBlocks) {
        this.checkForBlocks = checkForBlocks;
        return this;
    }

    public RaycastBuilder bbInflation(float bbInflation) {
        this.bbInflation = bbInflation;
        return this;
    }

    public HitResult build() {
        return Utils.raycastForEntity(level, origin, range, checkForBlocks, bbInflation);
    }
}
