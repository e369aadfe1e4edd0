/*
 * Defines a hostile caster that, unlike the trading artists, targets any visible player with no
 * hostility check. It uses MasterArtist's attack and defence spell lists at high quality, plus a
 * one-off droplets spell. It spawns in artist gear and a brush, each dyed black, drops none of it,
 * and never despawns by distance. It has no merchant behaviour, so interaction and save data fall
 * to the parent mob.
 */
package dev.torlania.entity.artist;

import dev.torlania.registry.ColorItems;
import dev.torlania.registry.ColorRegistries;

import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import io.redspace.ironsspellbooks.entity.mobs.goals.PatrolNearLocationGoal;
import io.redspace.ironsspellbooks.entity.mobs.goals.WizardAttackGoal;
import io.redspace.ironsspellbooks.entity.mobs.goals.WizardRecoverGoal;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public final class MadArtist extends AbstractSpellCastingMob implements Enemy {
    public MadArtist(EntityType<? extends MadArtist> type, Level level) {
        super(type, level);
        // Highest experience reward of the artist mobs.
        this.xpReward = 60;
    }

    /**
     * Identical to MasterArtist's attributes, including 80 health.
     */
    public static AttributeSupplier.Builder attributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.ATTACK_KNOCKBACK, 0.0)
                .add(Attributes.MAX_HEALTH, 80.0)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected void registerGoals() {
        // Index 0 holds attack spells and index 1 defensive ones, rebuilt from the spell registry
        // each time goals are registered.
        var repertoire = MasterArtist.repertoire();
        goalSelector.addGoal(0, new FloatGoal(this));
        // Uses the same interval and quality values as MasterArtist's goal, adding the single-use
        // droplets spell on top.
        goalSelector.addGoal(2, new WizardAttackGoal(this, 1.25, 20, 45)
                .setSpells(repertoire.get(0), repertoire.get(1), List.of(), List.of())
                .setSpellQuality(0.6f, 1)
                .setSingleUseSpell(ColorRegistries.DROPLETS.get(), 80, 160, 1, 1));
        // Patrol value 4 versus the trading artists' 12.
        goalSelector.addGoal(3, new PatrolNearLocationGoal(this, 4, 0.75));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(10, new WizardRecoverGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // With no predicate, every player seen is a target candidate; true requires line of sight.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData spawnData) {
        // Runs only on fresh spawns, so loaded mobs keep their saved gear.
        populateDefaultEquipmentSlots(level.getRandom(), difficulty);
        return super.finalizeSpawn(level, difficulty, reason, spawnData);
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        // Each piece is passed through ColorItems.dyed with BLACK rather than used undyed as on
        // MasterArtist.
        setItemSlot(EquipmentSlot.HEAD, ColorItems.dyed(ColorItems.ARTIST_HELMET.get(), ColorItems.BLACK));
        setItemSlot(EquipmentSlot.CHEST, ColorItems.dyed(ColorItems.ARTIST_CHESTPLATE.get(), ColorItems.BLACK));
        setItemSlot(EquipmentSlot.LEGS, ColorItems.dyed(ColorItems.ARTIST_LEGGINGS.get(), ColorItems.BLACK));
        setItemSlot(EquipmentSlot.FEET, ColorItems.dyed(ColorItems.ARTIST_BOOTS.get(), ColorItems.BLACK));
        setItemSlot(EquipmentSlot.MAINHAND, ColorItems.dyed(ColorItems.GREAT_BRUSH.get(), ColorItems.BLACK));

        // Zero drop chance on every slot means none of the black gear drops on death.
        for (var slot : EquipmentSlot.values()) {
            setDropChance(slot, 0);
        }
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Never despawns by distance.
        return false;
    }
}
