// Stand-in for the spell mod's ConePart: one box of a cone projectile, placed along its owner's look (not itself in the level).
package io.redspace.ironsspellbooks.entity.spells;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;

/**
 * A box entity sized by the given width and height that carries its parent cone and a name; it is
 * never saved and keeps no data of its own.
 */
public class ConePart extends net.minecraft.world.entity.Entity {
    public final AbstractConeProjectile parentMob;
    public final String name;
    private final EntityDimensions size;

    public ConePart(AbstractConeProjectile parentMob, String name, float width, float height) {
        super(parentMob.getType(), parentMob.level());
        this.parentMob = parentMob;
        this.name = name;
        this.size = EntityDimensions.scalable(width, height);
        refreshDimensions();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return size == null ? super.getDimensions(pose) : size;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
