// Stand-in for the spell mod's SyncedSpellData: the part of a caster's magic state its clients see (whether and what it is casting).
package io.redspace.ironsspellbooks.capabilities.magic;

import net.minecraft.world.entity.LivingEntity;

public class SyncedSpellData {
    private final LivingEntity livingEntity;
    private boolean isCasting;
    private String castingSpellId = "";
    private int castingSpellLevel;

    public SyncedSpellData(LivingEntity livingEntity) {
        this.livingEntity = livingEntity;
    }

    public void setIsCasting(boolean isCasting, String castingSpellId, int castingSpellLevel) {
        this.isCasting = isCasting;
        this.castingSpellId = castingSpellId;
        this.castingSpellLevel = castingSpellLevel;
    }
}
