// Stand-in for the spell mod's SyncedSpellData: the part of a caster's magic state its clients see (whether and what it is casting).
package io.redspace.ironsspellbooks.capabilities.magic;

import net.minecraft.world.entity.LivingEntity;

public class SyncedSpellData {
    public SyncedSpellData(LivingEntity livingEntity) {
    }

    public void setIsCasting(boolean isCasting, String castingSpellId, int castingSpellLevel) {
    }
}
