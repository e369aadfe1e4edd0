// Stand-in for Minecraft's SummonedEntityTrigger: the "summoned an entity" advancement trigger (advancements are not modelled, so it grants nothing).
package net.minecraft.advancements.critereon;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class SummonedEntityTrigger {
    public void trigger(ServerPlayer player, Entity entity) {
    }
}
