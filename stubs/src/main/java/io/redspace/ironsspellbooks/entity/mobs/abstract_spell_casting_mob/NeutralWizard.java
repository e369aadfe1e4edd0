// Stand-in for the spell mod's NeutralWizard: a casting mob that is neutral until angered (per-player anger and a persistent anger target).
package io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class NeutralWizard extends AbstractSpellCastingMob implements NeutralMob {
    /** Anger a player needs to have built up before the wizard is hostile to him. */
    public static final int ANGER_THRESHOLD = 10;

    private final Map<UUID, Integer> angerLevels = new HashMap<>();
    private int remainingPersistentAngerTime;
    @Nullable
    private UUID persistentAngerTarget;

    protected NeutralWizard(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** Hostile to its anger target and to any player who has angered it enough. */
    public boolean isHostileTowards(LivingEntity entity) {
        return entity.getUUID().equals(persistentAngerTarget)
                || entity instanceof Player && getAngerLevel(entity) >= ANGER_THRESHOLD;
    }

    public int getAngerLevel(LivingEntity entity) {
        return angerLevels.getOrDefault(entity.getUUID(), 0);
    }

    public void increaseAngerLevel(Player player, int levels, boolean showParticles) {
        angerLevels.merge(player.getUUID(), levels, Integer::sum);
        if (getAngerLevel(player) >= ANGER_THRESHOLD) {
            getAngerSound().ifPresent(sound -> playSound(sound, 1.0F, 1.0F));
        }
    }

    public Optional<SoundEvent> getAngerSound() {
        return Optional.empty();
    }

    /** Whether it turns on players who break or open blocks near it. */
    public boolean guardsBlocks() {
        return true;
    }

    @Override
    public int getRemainingPersistentAngerTime() {
        return remainingPersistentAngerTime;
    }

    @Override
    public void setRemainingPersistentAngerTime(int time) {
        this.remainingPersistentAngerTime = time;
    }

    @Override
    @Nullable
    public UUID getPersistentAngerTarget() {
        return persistentAngerTarget;
    }

    @Override
    public void setPersistentAngerTarget(@Nullable UUID target) {
        this.persistentAngerTarget = target;
    }

    /** Angry for 20 to 39 seconds. */
    @Override
    public void startPersistentAngerTimer() {
        setRemainingPersistentAngerTime(400 + random.nextInt(400));
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel server) {
            updatePersistentAnger(server, true);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        addPersistentAngerSaveData(tag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        readPersistentAngerSaveData(level(), tag);
    }
}
