// Stand-in for Minecraft's LivingEntity: health, attributes, effects, equipment, the damage pipeline and walking.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);

    private float health;
    private float absorptionAmount;
    protected boolean dead;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    protected float lastHurt;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    private float speed;
    private int noJumpDelay;
    protected int noActionTime;
    public boolean swinging;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    @Nullable

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
        this.yHeadRot = getYRot();
        this.yBodyRot = getYRot();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.MAX_ABSORPTION)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.SCALE)
                .add(Attributes.GRAVITY)
                .add(Attributes.SAFE_FALL_DISTANCE)
                .add(Attributes.FALL_DAMAGE_MULTIPLIER)
                .add(Attributes.JUMP_STRENGTH);
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
    }

    // ------------------------------------------------------------------ attributes

    public AttributeMap getAttributes() {
        return attributes;
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return attributes.getBaseValue(attribute);
    }

    public int getArmorValue() {
        return Mth.floor(getAttributeValue(Attributes.ARMOR));
    }

    @Override
    protected double getDefaultGravity() {
        // The 0.08 fallback for a missing attribute is the stub's; Minecraft reads the attribute
        // and throws if the type lacks it.
        return attributes.hasAttribute(Attributes.GRAVITY) ? getAttributeValue(Attributes.GRAVITY) : 0.08;
    }

    public float maxUpStep() {
        return attributes.hasAttribute(Attributes.STEP_HEIGHT) ? (float) getAttributeValue(Attributes.STEP_HEIGHT) : 0.6F;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    // ------------------------------------------------------------------ health

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    /** Heals through LivingHealEvent (amount settable, cancellable). */
    public void heal(float amount) {
        LivingHealEvent event = NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount));
        if (event.isCanceled()) return;
        float healed = event.getAmount();
        float now = getHealth();
        if (now > 0.0F && healed > 0.0F) setHealth(now + healed);
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        float max = attributes.hasAttribute(Attributes.MAX_ABSORPTION)
                ? (float) getAttributeValue(Attributes.MAX_ABSORPTION) : 0.0F;
        this.absorptionAmount = Mth.clamp(amount, 0.0F, max);
    }

    // ------------------------------------------------------------------ effects

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public boolean isAffectedByPotions() {
        return !isDeadOrDying();
    }

    /** Plain rule plus MobEffectEvent.Applicable: DO_NOT_APPLY refuses, APPLY forces. */
    public boolean canBeAffected(MobEffectInstance instance) {
        // When the event makes no decision, this stub accepts every effect, whereas Minecraft's
        // default refuses some effects to entity types tagged as immune, such as poison and
        // regeneration for undead.
        MobEffectEvent.Applicable event = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, instance));
        if (event.getResult() == MobEffectEvent.Applicable.Result.DO_NOT_APPLY) return false;
        if (event.getResult() == MobEffectEvent.Applicable.Result.APPLY) return true;
        return true;
    }

    public final boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        // NeoForge's addEffect posts MobEffectEvent.Added for a new or changed effect; this stub
        // posts no such event.
        if (!canBeAffected(instance)) return false;
        if (!isAffectedByPotions() && !(this instanceof Player)) return false;
        MobEffect effect = instance.getEffect().value();
        MobEffectInstance old = activeEffects.get(effect);
        if (old == null) {
            MobEffectInstance added = new MobEffectInstance(instance);
            activeEffects.put(effect, added);
            onEffectAdded(added, source);
            return true;
        }
        if (old.update(instance)) {
            onEffectUpdated(old, true, source);
            return true;
        }
        return false;
    }

    @Nullable
    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) {
        return activeEffects.remove(effect.value());
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        // NeoForge first posts a cancellable MobEffectEvent.Remove; here removal is never vetoed.
        MobEffectInstance removed = removeEffectNoUpdate(effect);
        if (removed == null) return false;
        onEffectRemoved(removed);
        return true;
    }

    public boolean removeAllEffects() {
        if (level().isClientSide || activeEffects.isEmpty()) return false;
        for (MobEffectInstance instance : java.util.List.copyOf(activeEffects.values())) {
            activeEffects.remove(instance.getEffect().value());
            onEffectRemoved(instance);
        }
        return true;
    }

    protected void onEffectAdded(MobEffectInstance instance, @Nullable Entity source) {
        if (!level().isClientSide) {
            instance.getEffect().value().addAttributeModifiers(attributes, instance.getAmplifier());
            instance.onEffectStarted(this);
            instance.getEffect().value().onEffectAdded(this, instance.getAmplifier());
        }
    }

    protected void onEffectUpdated(MobEffectInstance instance, boolean reapply, @Nullable Entity source) {
        if (reapply && !level().isClientSide) {
            MobEffect effect = instance.getEffect().value();
            effect.removeAttributeModifiers(attributes);
            effect.addAttributeModifiers(attributes, instance.getAmplifier());
        }
    }

    protected void onEffectRemoved(MobEffectInstance instance) {
        if (!level().isClientSide) instance.getEffect().value().removeAttributeModifiers(attributes);
    }

    protected void tickEffects() {
        java.util.List<MobEffectInstance> ended = new java.util.ArrayList<>();
        for (MobEffectInstance instance : java.util.List.copyOf(activeEffects.values())) {
            if (!activeEffects.containsValue(instance)) continue;
            if (!instance.tick(this, () -> onEffectUpdated(instance, true, null))) {
                // Expiring effects post no MobEffectEvent.Expired here, unlike NeoForge, where
                // cancelling it keeps the effect.
                if (!level().isClientSide) ended.add(instance);
            }
        }
        for (MobEffectInstance instance : ended) {
            if (activeEffects.remove(instance.getEffect().value(), instance)) onEffectRemoved(instance);
        }
    }

    // ------------------------------------------------------------------ damage

    /**
     * The damage pipeline: LivingIncomingDamageEvent (amount settable, cancellable), invulnerability time,
     * armour, absorption, health, LivingDamageEvent.Post, and death through LivingDeathEvent.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        if (level().isClientSide) return false;
        if (isDeadOrDying()) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        // Unlike Minecraft, a raised shield is never checked and fire damage is not skipped for
        // entities with fire resistance, so neither can stop the hit here.
        amount = Math.max(0.0F, incoming.getAmount());
        noActionTime = 0;
        boolean fresh = true;
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker != null) {
            if (attacker instanceof LivingEntity living && !source.is(net.minecraft.world.damagesource.DamageTypes.MOB_ATTACK_NO_AGGRO)) {
                setLastHurtByMob(living);
            }
            if (attacker instanceof Player player) {
                lastHurtByPlayerTime = 100;
                lastHurtByPlayer = player;
            }
        }
        if (fresh) {
            Entity direct = source.getDirectEntity();
            if (direct != null && !source.is(DamageTypeTags.NO_KNOCKBACK)) {
                double dx = direct.getX() - getX();
                double dz = direct.getZ() - getZ();
                while (dx * dx + dz * dz < 1.0E-4) {
                    dx = (Math.random() - Math.random()) * 0.01;
                    dz = (Math.random() - Math.random()) * 0.01;
                }
                knockback(0.4, dx, dz);
            }
            // No totem of undying is tried before death here; Minecraft gives it a chance to
            // cancel the death first.
            if (isDeadOrDying()) {
                SoundEvent death = getDeathSound();
                if (death != null) playSound(death, getSoundVolume(), getVoicePitch());
                die(source);
            } else {
                SoundEvent hurt = getHurtSound(source);
                if (hurt != null) playSound(hurt, getSoundVolume(), getVoicePitch());
            }
        } else if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        float original = amount;
        amount = getDamageAfterArmorAbsorb(source, amount);
        amount = getDamageAfterMagicAbsorb(source, amount);
        // NeoForge posts LivingDamageEvent.Pre before health drops, letting handlers change the
        // damage; this stub only posts Post.
        float afterAbsorption = Math.max(amount - getAbsorptionAmount(), 0.0F);
        setAbsorptionAmount(getAbsorptionAmount() - (amount - afterAbsorption));
        if (afterAbsorption != 0.0F) setHealth(getHealth() - afterAbsorption);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, original, afterAbsorption));
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        // The armour formula matches Minecraft's, but no durability is worn off armour and
        // enchantments that lower armour effectiveness are skipped.
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) return amount;
        float armor = getArmorValue();
        float toughness = attributes.hasAttribute(Attributes.ARMOR_TOUGHNESS)
                ? (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS) : 0.0F;
        float f = 2.0F + toughness / 4.0F;
        float effective = Mth.clamp(armor - amount / f, armor * 0.2F, 20.0F);
        return amount * (1.0F - effective / 25.0F);
    }

    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        // Returns the damage unchanged; Minecraft lowers it here for the resistance effect and
        // protection enchantments.
        return amount;
    }

    /** /kill: lethal damage that bypasses invulnerability. */
    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    public void knockback(double strength, double x, double z) {
        // The spell mod cancels the knockback it was told to skip (a no-knockback projectile's hit).
        if (io.redspace.ironsspellbooks.damage.DamageSources.consumeIgnoreKnockback(this)) return;
        // NeoForge posts a cancellable LivingKnockBackEvent that can change strength and
        // direction; this stub posts none.
        strength *= 1.0 - (attributes.hasAttribute(Attributes.KNOCKBACK_RESISTANCE)
                ? getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) : 0.0);
        if (strength <= 0.0) return;
        hasImpulse = true;
        Vec3 motion = getDeltaMovement();
        while (x * x + z * z < 1.0E-5) {
            x = (Math.random() - Math.random()) * 0.01;
            z = (Math.random() - Math.random()) * 0.01;
        }
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                motion.z / 2.0 - push.z);
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        LivingDeathEvent event = NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
        if (event.isCanceled()) return;
        dead = true;
        Entity killer = source.getEntity();
        if (killer instanceof LivingEntity living) living.setLastHurtMob(this);
        if (level() instanceof ServerLevel serverLevel) {
            dropAllDeathLoot(serverLevel, source);
            serverLevel.broadcastEntityEvent(this, (byte) 3);
        }
        setPose(Pose.DYING);
    }

    /** The type's loot table is rolled, then custom drops, equipment and experience fall. */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // Drops fall at once and ignore the doMobLoot game rule here; NeoForge gathers them and
        // posts a cancellable LivingDropsEvent before spawning them.
        dropFromLootTable(level, source);
        dropCustomDeathLoot(level, source, lastHurtByPlayerTime > 0);
        dropEquipment();
        dropExperience(source.getEntity());
    }

    protected void dropFromLootTable(ServerLevel level, DamageSource source) {
        // No killer, direct killer or last attacking player is passed, so loot conditions on the
        // killer see none, unlike Minecraft.
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.THIS_ENTITY, this)
                .withParameter(LootContextParams.ORIGIN, position())
                .withParameter(LootContextParams.DAMAGE_SOURCE, source)
                .create(LootContextParamSets.ENTITY);
        for (ItemStack stack : level.getServer().reloadableRegistries().getLootTable(getType().getDefaultLootTable())
                .getRandomItems(params)) spawnAtLocation(stack);
    }

    /** Experience drops as one orb when a player took part in the kill. */
    protected void dropExperience(@Nullable Entity attacker) {
        if (!(level() instanceof ServerLevel serverLevel)) return;
        if (!isAlwaysExperienceDropper() && (lastHurtByPlayerTime <= 0 || !shouldDropExperience())) return;
        int reward = getExperienceReward(serverLevel, attacker);
        // Minecraft splits the reward over several orbs and NeoForge lets
        // LivingExperienceDropEvent change it first; neither happens here.
        if (reward > 0) serverLevel.addFreshEntity(new ExperienceOrb(serverLevel, getX(), getY(), getZ(), reward));
    }

    public final int getExperienceReward(ServerLevel level, @Nullable Entity attacker) {
        // Returns the base reward as is; Minecraft lets the attacker's weapon enchantments adjust
        // it.
        return getBaseExperienceReward();
    }

    protected int getBaseExperienceReward() {
        return 0;
    }

    protected boolean isAlwaysExperienceDropper() {
        return false;
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    protected void dropEquipment() {
    }

    public boolean shouldDropExperience() {
        return !isBaby();
    }

    public boolean isBaby() {
        return false;
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide && !isRemoved()) {
            level().broadcastEntityEvent(this, (byte) 60);
            remove(RemovalReason.KILLED);
        }
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        return isBaby() ? (random.nextFloat() - random.nextFloat()) * 0.2F + 1.5F
                : (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F;
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public void setLastHurtByPlayer(@Nullable Player player) {
        this.lastHurtByPlayer = player;
        this.lastHurtByPlayerTime = player == null ? 0 : 100;
    }

    /**
     * Empty here; Minecraft stores the target and the tick, which getLastHurtMob and its timestamp
     * later report.
     */
    public void setLastHurtMob(Entity entity) {
    }

    public boolean doHurtTarget(Entity target) {
        setLastHurtMob(target);
        return false;
    }

    public boolean canAttack(LivingEntity target) {
        // Unlike Minecraft, no peaceful-difficulty check stops attacks on players here.
        return !(target instanceof Player player && (player.isCreative() || player.isSpectator())) && target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() {
        return !isInvulnerable() && canBeSeenByAnyone();
    }

    public boolean canBeSeenByAnyone() {
        return !isSpectator() && isAlive();
    }

    /** Block raycast between the eyes; true when nothing solid is in the way. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = new Vec3(getX(), getEyeY(), getZ());
        Vec3 to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        // Minecraft also makes an entity on a ladder or other climbable block unpushable; this
        // stub does not.
        return isAlive() && !isSpectator();
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    // ------------------------------------------------------------------ equipment

    public abstract Iterable<ItemStack> getArmorSlots();

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public abstract HumanoidArm getMainArm();

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getItemBySlot(EquipmentSlot.MAINHAND) : getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** Swaps the attribute modifiers of equipment that changed since the last tick. */
    protected void detectEquipmentUpdates() {
        if (level().isClientSide) return;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack now = getItemBySlot(slot);
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            if (ItemStack.matches(now, before)) continue;
            if (!before.isEmpty()) {
                before.forEachModifier(slot, (attribute, modifier) -> {
                    AttributeInstance instance = attributes.getInstance(attribute);
                    if (instance != null) instance.removeModifier(modifier.id());
                });
            }
            if (!now.isEmpty()) {
                now.forEachModifier(slot, (attribute, modifier) -> {
                    AttributeInstance instance = attributes.getInstance(attribute);
                    if (instance != null) {
                        instance.removeModifier(modifier.id());
                        instance.addTransientModifier(modifier);
                    }
                });
            }
            // No LivingEquipmentChangeEvent is posted for a changed slot here, unlike NeoForge.
            lastEquipment.put(slot, now.copy());
        }
    }

    // ------------------------------------------------------------------ ticking and walking

    @Override
    public void baseTick() {
        // Air supply, drowning and suffocation inside blocks are not handled here, unlike
        // Minecraft.
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--;
        else lastHurtByPlayer = null;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            setLastHurtByMob(null);
        }
        if (isDeadOrDying()) tickDeath();
        tickEffects();
        yHeadRotO = yHeadRot;
        yBodyRotO = yBodyRot;
    }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) return;
        detectEquipmentUpdates();
        aiStep();
        if (swinging) swinging = false;
    }

    protected boolean isImmobile() {
        return isDeadOrDying();
    }

    public void aiStep() {
        if (noJumpDelay > 0) noJumpDelay--;
        Vec3 motion = getDeltaMovement();
        double x = Math.abs(motion.x) < 0.003 ? 0.0 : motion.x;
        double y = Math.abs(motion.y) < 0.003 ? 0.0 : motion.y;
        double z = Math.abs(motion.z) < 0.003 ? 0.0 : motion.z;
        setDeltaMovement(x, y, z);
        if (isImmobile()) {
            jumping = false;
            xxa = 0.0F;
            zza = 0.0F;
        } else if (isEffectiveAi()) {
            serverAiStep();
        }
        if (jumping && onGround() && noJumpDelay == 0) {
            jumpFromGround();
            noJumpDelay = 10;
        }
        xxa *= 0.98F;
        zza *= 0.98F;
        travel(new Vec3(xxa, yya, zza));
        pushEntities();
    }

    protected void serverAiStep() {
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    protected float getJumpPower() {
        // Minecraft scales this by the block's jump factor, such as honey, and adds jump boost;
        // the stub uses the attribute alone.
        return (float) (attributes.hasAttribute(Attributes.JUMP_STRENGTH) ? getAttributeValue(Attributes.JUMP_STRENGTH) : 0.42);
    }

    public void jumpFromGround() {
        float power = getJumpPower();
        if (power <= 1.0E-5F) return;
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x, Math.max(power, motion.y), motion.z);
        // Sprint jumps get no forward push here and NeoForge's LivingJumpEvent is not posted.
        hasImpulse = true;
    }

    /** Walks by the given input with ground friction, applies gravity and moves through the blocks. */
    public void travel(Vec3 input) {
        if (!isEffectiveAi() && !(level().isClientSide && isControlledByLocalInstance())) return;
        // Ground friction is fixed at 0.6 here, where Minecraft reads the friction of the block
        // underfoot, so ice or slime change nothing; water, lava, elytra flight and levitation
        // take no special path either.
        float friction = onGround() ? 0.6F * 0.91F : 0.91F;
        float acceleration = onGround() ? getSpeed() * (0.21600002F / (friction * friction * friction)) : 0.02F;
        moveRelative(acceleration, input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        double y = motion.y - getGravity();
        setDeltaMovement(motion.x * friction, y * 0.98F, motion.z * friction);
    }

    protected void pushEntities() {
        if (level().isClientSide) return;
        for (Entity other : level().getEntities(this, getBoundingBox(), e -> e.isPushable())) {
            doPush(other);
        }
    }

    protected void doPush(Entity entity) {
        entity.push(this);
    }

    @Override
    protected void checkFallDamage() {
        if (fallDistance <= 0.0F || level().isClientSide) return;
        double safe = attributes.hasAttribute(Attributes.SAFE_FALL_DISTANCE) ? getAttributeValue(Attributes.SAFE_FALL_DISTANCE) : 3.0;
        double multiplier = attributes.hasAttribute(Attributes.FALL_DAMAGE_MULTIPLIER)
                ? getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER) : 1.0;
        if (fallDistance > safe) causeFallDamage(fallDistance, (float) multiplier, damageSources().fall());
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        double safe = attributes.hasAttribute(Attributes.SAFE_FALL_DISTANCE) ? getAttributeValue(Attributes.SAFE_FALL_DISTANCE) : 3.0;
        // NeoForge posts a cancellable LivingFallEvent first, and Minecraft skips types tagged
        // fall-damage immune and plays a landing sound; none of that happens here.
        int damage = Mth.ceil((distance - safe) * multiplier);
        if (damage <= 0) return false;
        hurt(source, damage);
        return true;
    }

    // ------------------------------------------------------------------ saving

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putInt("HurtByTimestamp", lastHurtByMobTimestamp);
        tag.putShort("DeathTime", (short) deathTime);
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        tag.put("attributes", attributes.save());
        if (!activeEffects.isEmpty()) {
            ListTag effects = new ListTag();
            for (MobEffectInstance instance : activeEffects.values()) {
                ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(instance.getEffect().value());
                if (id == null) continue;
                CompoundTag e = new CompoundTag();
                e.putString("id", id.toString());
                e.putInt("duration", instance.getDuration());
                e.putByte("amplifier", (byte) instance.getAmplifier());
                e.putBoolean("ambient", instance.isAmbient());
                e.putBoolean("show_particles", instance.isVisible());
                e.putBoolean("show_icon", instance.showIcon());
                effects.add(e);
            }
            tag.put("active_effects", effects);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        if (tag.contains("attributes")) attributes.load(tag.getList("attributes", 10));
        if (tag.contains("active_effects")) {
            ListTag list = tag.getList("active_effects", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag e = list.getCompound(i);
                ResourceLocation id = ResourceLocation.tryParse(e.getString("id"));
                if (id == null) continue;
                MobEffect effect = BuiltInRegistries.MOB_EFFECT.get(id);
                if (effect == null) continue;
                MobEffectInstance instance = new MobEffectInstance(Holder.direct(effect), e.getInt("duration"),
                        e.getByte("amplifier"), e.getBoolean("ambient"), e.getBoolean("show_particles"),
                        e.getBoolean("show_icon"));
                activeEffects.put(effect, instance);
            }
        }
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
        lastHurtByMobTimestamp = tag.getInt("HurtByTimestamp");
    }
}
