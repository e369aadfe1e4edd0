// Stand-in for Minecraft's Mob: a living entity with goals, a target, navigation, equipment and melee.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    public static final float DEFAULT_EQUIPMENT_DROP_CHANCE = 0.085F;

    public int ambientSoundTime;
    protected int xpReward;
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    @Nullable
    private LivingEntity target;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private boolean persistenceRequired;
    private boolean aggressive;
    private boolean noAi;
    private boolean leftHanded;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            equipment.put(slot, ItemStack.EMPTY);
            dropChances.put(slot, DEFAULT_EQUIPMENT_DROP_CHANCE);
        }
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = createNavigation(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.isClientSide) registerGoals();
    }

    protected void registerGoals() {
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    // ------------------------------------------------------------------ ai

    public LookControl getLookControl() {
        return lookControl;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public JumpControl getJumpControl() {
        return jumpControl;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public Sensing getSensing() {
        return sensing;
    }

    @Nullable
    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }

    public boolean isAggressive() {
        return aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public void setLeftHanded(boolean leftHanded) {
        this.leftHanded = leftHanded;
    }

    /**
     * Every position counts as inside the restriction in this stub, unlike Minecraft, which
     * compares the distance to the restriction centre with the restriction radius when one is set.
     */
    public boolean isWithinRestriction(BlockPos pos) {
        return true;
    }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        setZza(speed);
    }

    /** A mob without AI neither thinks nor moves (no walking, falling or knockback motion). */
    @Override
    public boolean isEffectiveAi() {
        return super.isEffectiveAi() && !noAi;
    }

    @Override
    protected boolean isImmobile() {
        return super.isImmobile() || noAi;
    }

    @Override
    protected void serverAiStep() {
        noActionTime++;
        sensing.tick();
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    protected void customServerAiStep() {
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && target != null && !target.isAlive()) setTarget(null);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        float turn = Mth.wrapDegrees(getYRot() - yBodyRot);
        yBodyRot += Mth.clamp(turn, -30.0F, 30.0F);
    }

    /** Melee with the attack damage and knockback attributes. */
    @Override
    public boolean doHurtTarget(Entity target) {
        // Damage and knockback come only from the attributes in this stub, unlike Minecraft, which
        // also applies enchantment effects such as extra damage or fire aspect.
        float damage = getAttributes().hasAttribute(Attributes.ATTACK_DAMAGE)
                ? (float) getAttributeValue(Attributes.ATTACK_DAMAGE) : 0.0F;
        DamageSource source = damageSources().mobAttack(this);
        boolean hurt = target.hurt(source, damage);
        if (hurt) {
            float knockback = getAttributes().hasAttribute(Attributes.ATTACK_KNOCKBACK)
                    ? (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK) : 0.0F;
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                living.knockback(knockback * 0.5F, Mth.sin(getYRot() * (float) (Math.PI / 180.0)),
                        -Mth.cos(getYRot() * (float) (Math.PI / 180.0)));
                setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            }
            setLastHurtMob(target);
        }
        return hurt;
    }

    // ------------------------------------------------------------------ spawning and despawning

    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
            @Nullable SpawnGroupData spawnGroupData) {
        // Only handedness is rolled here, unlike Minecraft, which also gives the follow range
        // attribute a random spawn bonus.
        setLeftHanded(random.nextFloat() < 0.05F);
        return spawnGroupData;
    }

    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    @Override
    protected int getBaseExperienceReward() {
        return xpReward;
    }

    // ------------------------------------------------------------------ interaction and sound

    @Override
    public final InteractionResult interact(Player player, InteractionHand hand) {
        // This stub goes straight to mobInteract, unlike Minecraft, which first handles leads and
        // name tags before the mob's own interaction.
        if (!isAlive()) return InteractionResult.PASS;
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public int getAmbientSoundInterval() {
        return 80;
    }

    @Nullable
    protected SoundEvent getAmbientSound() {
        return null;
    }

    public void playAmbientSound() {
        SoundEvent sound = getAmbientSound();
        if (sound != null) playSound(sound, getSoundVolume(), getVoicePitch());
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive() && random.nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -getAmbientSoundInterval();
            playAmbientSound();
        }
    }

    // ------------------------------------------------------------------ equipment

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return List.of(equipment.get(EquipmentSlot.FEET), equipment.get(EquipmentSlot.LEGS),
                equipment.get(EquipmentSlot.CHEST), equipment.get(EquipmentSlot.HEAD));
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    @Override
    public HumanoidArm getMainArm() {
        return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }

    public void setBodyArmorItem(ItemStack stack) {
        setItemSlot(EquipmentSlot.BODY, stack);
        setDropChance(EquipmentSlot.BODY, 2.0F);
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    protected float getEquipmentDropChance(EquipmentSlot slot) {
        return dropChances.get(slot);
    }

    /** Each worn stack falls with its drop chance (above 1: always). */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = getEquipmentDropChance(slot);
            if (stack.isEmpty() || chance <= 0.0F) continue;
            if (chance > 1.0F || (recentlyHit && random.nextFloat() < chance)) {
                // A dropped stack keeps its durability in this stub, unlike Minecraft, which gives
                // damageable items random wear unless the chance is above 1.
                spawnAtLocation(stack.copy());
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    // ------------------------------------------------------------------ saving

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only these flags are written in this stub, unlike Minecraft, which also saves worn
        // equipment and drop chances, so equipment here does not survive a save and load.
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.putBoolean("LeftHanded", leftHanded);
        if (noAi) tag.putBoolean("NoAI", true);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        leftHanded = tag.getBoolean("LeftHanded");
        noAi = tag.getBoolean("NoAI");
    }
}
