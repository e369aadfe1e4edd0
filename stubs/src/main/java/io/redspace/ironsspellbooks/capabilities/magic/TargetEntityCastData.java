// Stand-in for the spell mod's TargetEntityCastData: the living target picked before a cast, kept by UUID.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.ICastData;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public class TargetEntityCastData implements ICastData {
    private final UUID targetUUID;

    public TargetEntityCastData(LivingEntity target) {
        this.targetUUID = target.getUUID();
    }

    /** The target if it is still a living entity of this level, else null. */
    public LivingEntity getTarget(ServerLevel level) {
        return level.getEntity(targetUUID) instanceof LivingEntity living ? living : null;
    }

    @Override
    public void reset() {
    }
}
