/*
 * Gives trading artists their shared behaviour: subclasses supply the attack goal, spawn gear and
 * offer list, while this class wires up goals, merchant state and group defence. A successful
 * server-side hit from a living non-artist raises an alarm that makes every living artist within
 * the search box stop trading and target the attacker. Offers are built lazily on the first
 * getOffers call, and interaction restocks when due before opening the trade screen. Offers and
 * restock data go through the merchant helpers on save and load.
 */
package dev.torlania.entity.artist;

import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.NeutralWizard;
import io.redspace.ironsspellbooks.entity.mobs.goals.FocusOnTradingPlayerGoal;
import io.redspace.ironsspellbooks.entity.mobs.goals.PatrolNearLocationGoal;
import io.redspace.ironsspellbooks.entity.mobs.goals.WizardAttackGoal;
import io.redspace.ironsspellbooks.entity.mobs.goals.WizardRecoverGoal;
import io.redspace.ironsspellbooks.entity.mobs.wizards.IMerchantWizard;
import io.redspace.ironsspellbooks.registries.SoundRegistry;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.ResetUniversalAngerTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class ArtistEntity extends NeutralWizard implements IMerchantWizard {
    /**
     * Added to each side of this artist's bounding box, so the alarm search covers a box, not a
     * sphere.
     */
    public static final double ALARM_RADIUS = 32.0;

    /**
     * Set when the trade screen opens and read back through getTradingPlayer.
     */
    @Nullable
    private Player tradingPlayer;

    /**
     * Null until getOffers builds the list or a load assigns a saved one.
     */
    @Nullable
    protected MerchantOffers offers;

    /**
     * Restock bookkeeping held only for the IMerchantWizard accessors below.
     */
    private long lastRestockGameTime;
    private long lastRestockCheckDayTime;
    private int numberOfRestocksToday;

    protected ArtistEntity(EntityType<? extends ArtistEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Called from registerGoals, which vanilla runs during construction, so implementations must
     * not rely on subclass instance fields.
     */
    protected abstract WizardAttackGoal attackGoal();

    /**
     * Receives a fresh empty list once per lazy build; any null entries it adds are stripped
     * afterwards.
     */
    protected abstract void fillOffers(MerchantOffers offers);

    /**
     * Called only at spawn finalization; every slot it fills then gets a zero drop chance.
     */
    protected abstract void dress(RandomSource random);

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence, so trading focus and floating outrank the attack goal,
        // and patrol only runs when neither higher goal is active.
        this.goalSelector.addGoal(0, new FocusOnTradingPlayerGoal(this));
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, attackGoal());
        this.goalSelector.addGoal(3, new PatrolNearLocationGoal(this, 12, 0.75));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(10, new WizardRecoverGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Players are auto-targeted only when isHostileTowards accepts them; the vanilla arguments
        // are a random check interval of 10, line of sight required, reachability not required.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, this::isHostileTowards));
        this.targetSelector.addGoal(5, new ResetUniversalAngerTargetGoal<>(this, false));
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData spawnData) {
        // This runs only on fresh spawns, not on loads from disk, so loaded artists keep their
        // saved gear.
        this.populateDefaultEquipmentSlots(level.getRandom(), difficulty);
        return super.finalizeSpawn(level, difficulty, reason, spawnData);
    }

    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        dress(random);

        // Zero drop chance on every slot means no worn or held item is dropped on death.
        for (var slot : EquipmentSlot.values()) {
            setDropChance(slot, 0);
        }
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Artists never despawn by distance, which also keeps their offers and restock state
        // alive.
        return false;
    }

    @Override
    public Optional<SoundEvent> getAngerSound() {
        return Optional.of(SoundRegistry.TRADER_NO.get());
    }

    @Override
    public boolean guardsBlocks() {
        return false;
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // Any artist counts as an ally of any other artist, regardless of team.
        return other instanceof ArtistEntity || super.isAlliedTo(other);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        var hurt = super.hurt(source, amount);

        // getEntity is the causing entity, so a projectile's shooter counts; hits between artists
        // never raise the alarm, and failed hits or client-side calls are ignored.
        if (hurt && !level().isClientSide && source.getEntity() instanceof LivingEntity living && !(living instanceof ArtistEntity)) {
            raiseAlarm(living);
        }

        return hurt;
    }

    public void raiseAlarm(LivingEntity attacker) {
        // Creative and spectator players never turn any artist hostile.
        if (attacker instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return;
        }

        // The search includes this artist itself; the isAlive filter skips artists that are
        // already dying.
        for (var artist : level().getEntitiesOfClass(ArtistEntity.class,
                getBoundingBox().inflate(ALARM_RADIUS), LivingEntity::isAlive)) {
            artist.turnOn(attacker);
        }
    }

    private void turnOn(LivingEntity attacker) {
        if (attacker instanceof Player player) {
            // Only players get anger and a persistent anger target; other attackers are just set
            // as the target.
            this.increaseAngerLevel(player, 10, false);
            this.setPersistentAngerTarget(player.getUUID());
        }

        // Trading stops before targeting, so an open trade session closes as soon as the artist
        // joins the fight.
        stopTrading();
        setTarget(attacker);
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The empty-offers check runs only on the server, because building offers belongs there;
        // the client decides only on aggression and hostility.
        var preventTrade = isAggressive() || isHostileTowards(player) || (!level().isClientSide && getOffers().isEmpty());

        if (preventTrade) {
            return super.mobInteract(player, hand);
        } else {
            if (!level().isClientSide) {
                // Restocking happens before the player is attached, so the screen opens on
                // refreshed offers.
                if (shouldRestock()) {
                    restock();
                }

                setTradingPlayer(player);
                // The 0 is the merchant level passed to the trade screen.
                openTradingScreen(player, getDisplayName(), 0);
            }

            // sidedSuccess returns SUCCESS on the client, which swings the arm, and CONSUME on the
            // server.
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
    }

    @Override
    public MerchantOffers getOffers() {
        if (offers == null) {
            // Building once and stamping the restock time means the restock clock starts at the
            // first request, not at spawn.
            offers = new MerchantOffers();
            fillOffers(offers);
            offers.removeIf(Objects::isNull);
            setLastRestockGameTime(level().getGameTime());
        }

        return offers;
    }

    @Override
    public int getRestocksToday() {
        return numberOfRestocksToday;
    }

    @Override
    public void setRestocksToday(int restocks) {
        numberOfRestocksToday = restocks;
    }

    @Override
    public long getLastRestockGameTime() {
        return lastRestockGameTime;
    }

    @Override
    public void setLastRestockGameTime(long gameTime) {
        lastRestockGameTime = gameTime;
    }

    @Override
    public long getLastRestockCheckDayTime() {
        return lastRestockCheckDayTime;
    }

    @Override
    public void setLastRestockCheckDayTime(long dayTime) {
        lastRestockCheckDayTime = dayTime;
    }

    @Override
    public void setTradingPlayer(@Nullable Player player) {
        tradingPlayer = player;
    }

    @Override
    @Nullable
    public Player getTradingPlayer() {
        return tradingPlayer;
    }

    @Override
    public void overrideOffers(MerchantOffers offers) {
    }

    @Override
    public void notifyTrade(MerchantOffer offer) {
        // Resetting ambientSoundTime to minus the interval delays the next idle sound after a
        // trade.
        offer.increaseUses();
        ambientSoundTime = -getAmbientSoundInterval();
    }

    @Override
    public void notifyTradeUpdated(ItemStack item) {
        // ambientSoundTime rises by one each tick from its reset value, so a sound plays only if
        // more than 20 ticks have passed since the last reset; an empty item plays the refusal
        // sound.
        if (!level().isClientSide && ambientSoundTime > -getAmbientSoundInterval() + 20) {
            ambientSoundTime = -getAmbientSoundInterval();

            playSound(item.isEmpty()
                    ? SoundRegistry.TRADER_NO.get()
                    : SoundRegistry.TRADER_YES.get(), getSoundVolume(), getVoicePitch());
        }
    }

    @Override
    public SoundEvent getNotifyTradeSound() {
        return SoundRegistry.TRADER_YES.get();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Offers may still be null here if no one ever requested them.
        serializeMerchant(tag, offers, lastRestockGameTime, numberOfRestocksToday);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Loaded offers replace the field directly, skipping a lazy rebuild.
        deserializeMerchant(tag, loaded -> offers = loaded);
    }
}
