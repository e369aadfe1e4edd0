// Stand-in for the spell mod's EntityCastData: an entity a cast spawned; it is discarded when the cast ends.
package io.redspace.ironsspellbooks.spells;

import io.redspace.ironsspellbooks.api.spells.ICastData;

import net.minecraft.world.entity.Entity;

public class EntityCastData implements ICastData {
    private final Entity castingEntity;

    public EntityCastData(Entity castingEntity) {
        this.castingEntity = castingEntity;
    }

    public Entity getCastingEntity() {
        return castingEntity;
    }

    @Override
    public void reset() {
        if (castingEntity != null) {
            castingEntity.discard();
        }
    }
}
