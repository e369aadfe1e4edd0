// Stand-in for Minecraft's NeutralMob: a mob that stays angry at one target for a while.
package net.minecraft.world.entity;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Keeps a mob's anger as remaining ticks plus an optional target UUID, saved and read under the
 * two tag names; updatePersistentAnger counts the ticks down and clears everything through
 * stopBeingAngry at zero, or once the target is gone while the UUID names a mob.
 */
public interface NeutralMob {
    String TAG_ANGER_TIME = "AngerTime";
    String TAG_ANGRY_AT = "AngryAt";

    int getRemainingPersistentAngerTime();

    void setRemainingPersistentAngerTime(int time);

    @Nullable
    UUID getPersistentAngerTarget();

    void setPersistentAngerTarget(@Nullable UUID target);

    void startPersistentAngerTimer();

    default void addPersistentAngerSaveData(CompoundTag tag) {
        tag.putInt(TAG_ANGER_TIME, getRemainingPersistentAngerTime());
        if (getPersistentAngerTarget() != null) tag.putUUID(TAG_ANGRY_AT, getPersistentAngerTarget());
    }

    default void readPersistentAngerSaveData(Level level, CompoundTag tag) {
        setRemainingPersistentAngerTime(tag.getInt(TAG_ANGER_TIME));
        if (!(level instanceof ServerLevel serverLevel)) return;
        if (!tag.hasUUID(TAG_ANGRY_AT)) {
            setPersistentAngerTarget(null);
            return;
        }
        UUID uuid = tag.getUUID(TAG_ANGRY_AT);
        setPersistentAngerTarget(uuid);
        Entity entity = serverLevel.getEntity(uuid);
        if (entity instanceof Mob mob) {
            setTarget(mob);
            setLastHurtByMob(mob);
        }
        if (entity instanceof Player player) {
            setTarget(player);
            setLastHurtByPlayer(player);
        }
    }

    default void updatePersistentAnger(ServerLevel level, boolean updateAnger) {
        LivingEntity target = getTarget();
        UUID uuid = getPersistentAngerTarget();
        if ((target == null || target.isDeadOrDying()) && uuid != null && level.getEntity(uuid) instanceof Mob) {
            stopBeingAngry();
            return;
        }
        if (target != null && !Objects.equals(uuid, target.getUUID())) {
            setPersistentAngerTarget(target.getUUID());
            startPersistentAngerTimer();
        }
        if (getRemainingPersistentAngerTime() > 0 && (target == null || !(target instanceof Player) || !updateAnger)) {
            setRemainingPersistentAngerTime(getRemainingPersistentAngerTime() - 1);
            if (getRemainingPersistentAngerTime() == 0) stopBeingAngry();
        }
    }

    default void forgetCurrentTargetAndRefreshUniversalAnger() {
        stopBeingAngry();
        startPersistentAngerTimer();
    }

    default void stopBeingAngry() {
        setLastHurtByMob(null);
        setPersistentAngerTarget(null);
        setTarget(null);
        setRemainingPersistentAngerTime(0);
    }

    void setLastHurtByMob(@Nullable LivingEntity entity);

    void setLastHurtByPlayer(@Nullable Player player);

    void setTarget(@Nullable LivingEntity target);

    @Nullable
    LivingEntity getTarget();
}
