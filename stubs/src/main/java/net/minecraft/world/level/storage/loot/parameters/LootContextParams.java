// Stand-in for Minecraft's LootContextParams: the values a loot roll is given.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class LootContextParams {
    /**
     * Each name here is a plain string, where the game names its parameters by namespaced id.
     */
    public static final LootContextParam<Entity> THIS_ENTITY = new LootContextParam<>("this_entity");
    public static final LootContextParam<DamageSource> DAMAGE_SOURCE = new LootContextParam<>("damage_source");
    public static final LootContextParam<Vec3> ORIGIN = new LootContextParam<>("origin");

    private LootContextParams() {
    }
}
