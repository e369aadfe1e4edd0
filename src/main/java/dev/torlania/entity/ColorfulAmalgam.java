/*
 * A three-phase paint boss, a Monster with GeckoLib animations whose fight moves from COLOR to
 * BLACK to WHITE. While the boss is idle, the Fight goal picks an Action or a Spell, and begin
 * stores it in a synced byte. Each server tick, aiStep advances actionTick, fires the effect at
 * blow(action) and calls finish at length(action); fast actions have both ticks scaled by the
 * phase speed. Damage passes through hurt, where immunity and the phase ward may refuse it, then
 * through actuallyHurt and die. Outside the white phase, those two turn a lethal non-bypassing hit
 * into a TRANSFORM that refills health and advances the phase. A real death runs a 60-tick
 * sequence in tickDeath that holds the loot back until a final burst, and the synced phase byte
 * drives armour, bar colour, paint colour and animation speed.
 */
package dev.torlania.entity;

import dev.torlania.ColorConfig;
import dev.torlania.TorlaNia;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.core.WhitePaint;
import dev.torlania.network.ColorNetwork;
import dev.torlania.network.SplashPayload;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.BlockPaint;
import dev.torlania.server.Carapace;
import dev.torlania.server.ColorStateManager;
import dev.torlania.spell.BaseColorSpell;
import dev.torlania.spell.BlackDropletsSpell;
import dev.torlania.spell.MasterpiecePortraitSpell;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.entity.mobs.wizards.fire_boss.ExtendedServerBossEvent;
import io.redspace.ironsspellbooks.registries.MobEffectRegistry;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Colorful Amalgam boss. It fights in three phases (colour, black, white); a lethal hit before the
 * white phase starts a transformation into the next phase instead of killing it.
 */
public final class ColorfulAmalgam extends Monster implements GeoEntity {
    /* ---------------------------------------------------------------------- tuning */

    public static final float BALL_DAMAGE = 15f;
    public static final float SLAM_DAMAGE = 35f;
    public static final float MELEE_DAMAGE = 20f;
    public static final float BALL_AREA = 2.5f;
    /**
     * Paint stacks passed to the colour-state helpers for each melee hit; SLAM_STACKS gives slam
     * hits twice as many.
     */
    public static final int MELEE_STACKS = 1;
    public static final int SLAM_STACKS = 2;
    /**
     * Base armour, set in attributes(). setPhase reaches BLACK_ARMOR and WHITE_ARMOR by adding
     * their difference from this value as a modifier, so BLACK gains +5 and WHITE +10.
     */
    public static final double ARMOR = 15d;
    public static final double BLACK_ARMOR = 20d;
    public static final double WHITE_ARMOR = 25d;
    /**
     * Healed once every 20 ticks in aiStep, so the colour phase regains 0.5 health per second and
     * the white phase 1.5.
     */
    public static final float REGEN = 0.5f;
    public static final float BLACK_REGEN = 1f;
    public static final float WHITE_REGEN = 1.5f;
    /**
     * Id of the single armour modifier that setPhase adds or updates; reusing one id keeps
     * repeated phase changes from stacking bonuses.
     */
    private static final ResourceLocation PHASE_ARMOR_ID = TorlaNia.id("amalgam_phase");
    public static final float SIZE = 2f;
    /**
     * BALL_SCALE sizes the thrown bolt. BALL_SPEED is its velocity in blocks per tick, set after
     * shoot so it replaces the speed shoot gave.
     */
    public static final float BALL_SCALE = 5f;
    public static final float BALL_SPEED = 0.8f;
    public static final double SLAM_AHEAD = 4d;
    public static final double SLAM_RADIUS = 6d;
    /**
     * Count of random ground splashes laid around the slam point, spread within 5 blocks of it.
     */
    public static final int SLAM_PATCHES = 18;
    public static final double MELEE_REACH = 6d;
    public static final double BLACK_SPEED = 1.5d;
    public static final double WHITE_SPEED = 2d;

    public static final SpellRarity RARITY = SpellRarity.RARE;

    /**
     * Length of the death sequence. tickDeath fires the final burst and removes the entity once
     * deathTime reaches it, and deathFlash and the spurt pitch are scaled by it.
     */
    public static final int DEATH_TICKS = 60;
    /** Death ticks at which paint spurts out. */
    private static final int[] DEATH_SPURTS = {12, 22, 30, 37, 43, 48, 52, 55, 57, 59};
    /**
     * BURST_GOBS decorative bolts fly out in the final burst, each in its own equal slice of the
     * circle; BURST_PATCHES ground splashes land within 5 blocks.
     */
    public static final int BURST_GOBS = 28;
    public static final int BURST_PATCHES = 14;
    /**
     * Footprint spacing: one splash per 1.6 blocks walked, set 0.8 blocks to either side of the
     * centre line, with a radius of 0.9 plus up to 0.3.
     */
    public static final double TRAIL_STRIDE = 1.6d;
    public static final double TRAIL_FOOT = 0.8d;
    public static final float TRAIL_RADIUS = 0.9f;

    /**
     * Colours drawn at random for splashes and block paint whenever the phase has no paint of its
     * own, which is the colour phase.
     */
    private static final ColorState[] PAINTS = {
            ColorState.RED, ColorState.GREEN, ColorState.BLUE, ColorState.YELLOW, ColorState.MAGENTA, ColorState.CYAN
    };

    /** The fight phases, each with its own armour, regeneration, speed, ward and boss bar colour. */
    public enum Phase {
        /**
         * Colour phase: 30 plus 0 to 29 ticks of rest between actions, and a 10% chance to block a
         * warded hit.
         */
        COLOR(ARMOR, REGEN, 1d, 0.10f, 30, 30, BossEvent.BossBarColor.PINK),
        /**
         * Black phase: fast actions run 1.5 times quicker. For example, THROW lasts round(40 /
         * 1.5) = 27 ticks and fires at round(22 / 1.5) = 15.
         */
        BLACK(BLACK_ARMOR, BLACK_REGEN, BLACK_SPEED, 0.25f, 12, 16, BossEvent.BossBarColor.PURPLE),
        /**
         * White phase: fast actions run twice as fast, warded hits have a 50% chance to be
         * blocked, and rests last 8 to 19 ticks.
         */
        WHITE(WHITE_ARMOR, WHITE_REGEN, WHITE_SPEED, 0.50f, 8, 12, BossEvent.BossBarColor.WHITE);

        public final double armor;
        public final double speed;
        public final float regen;
        /** Chance that a warded hit is blocked. */
        public final float ward;
        /** Rest between actions, base and random spread, in ticks. */
        final int rest;
        final int restSpread;
        final BossEvent.BossBarColor bar;

        Phase(double armor, float regen, double speed, float ward, int rest, int restSpread, BossEvent.BossBarColor bar) {
            this.armor = armor;
            this.regen = regen;
            this.speed = speed;
            this.ward = ward;
            this.rest = rest;
            this.restSpread = restSpread;
            this.bar = bar;
        }

        /**
         * Paint the phase lays on blocks and in splashes. It is null in the colour phase, where
         * callers fall back to a random colour from PAINTS.
         */
        @Nullable
        public ColorState paint() {
            return this == BLACK ? ColorState.BLACK : this == WHITE ? ColorState.WHITE : null;
        }
    }

    /**
     * The scheduled actions: {@code length} total ticks and {@code blow} the tick the effect fires,
     * both divided by {@link Phase#speed} for fast actions.
     */
    public enum Action {
        /**
         * Marks the idle state; begin refuses it, and aiStep returns early while it is set.
         */
        NONE(0, 0, false),
        THROW(40, 22, true),
        SLAM(52, 28, true),
        MELEE(34, 18, true),
        CAST(36, 24, true),
        /**
         * Not fast, so it always lasts 60 ticks, with the phase change at tick 44. It is started
         * by transform rather than by begin.
         */
        TRANSFORM(60, 44, false);

        /** Full animation length, in ticks. */
        public final int length;
        /** Tick at which the action's effect fires. */
        public final int blow;
        /** Whether the action scales with {@link Phase#speed}. */
        public final boolean fast;
        final RawAnimation animation;

        Action(int length, int blow, boolean fast) {
            this.length = length;
            this.blow = blow;
            this.fast = fast;
            // The animation played is named after the lower-case constant, so THROW plays "throw".
            this.animation = RawAnimation.begin().thenPlay(name().toLowerCase(Locale.ROOT));
        }
    }

    /** Spells the amalgam can cast. */
    public enum Spell {
        CARAPACE, PORTRAIT, DROPLETS
    }

    /* -------------------------------------------------------------------- sync/ai */

    /** Client-side per-tick hook. */
    public static Consumer<ColorfulAmalgam> clientTick = amalgam -> {};

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    /**
     * Plays once and holds its last frame, so the body keeps its final pose until tickDeath
     * removes the entity.
     */
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("death");

    /**
     * The current action and phase are kept as synced bytes holding enum ordinals, so the client
     * can choose animations and timing from them. action() and phase() clamp the byte back into
     * range.
     */
    private static final EntityDataAccessor<Byte> ACTION = SynchedEntityData.defineId(ColorfulAmalgam.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> PHASE = SynchedEntityData.defineId(ColorfulAmalgam.class, EntityDataSerializers.BYTE);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Created lazily by bar(), and read nowhere else, so a missing or outdated bar is rebuilt
     * before any use.
     */
    private ExtendedServerBossEvent bar;

    /** Ticks into the current action, and rest left before the next one. */
    private int actionTick;
    /**
     * rest is counted down only by the Fight goal while no action runs; finish draws its new
     * value.
     */
    private int rest;

    /**
     * Yaw held during an action. begin and transform copy the current yaw into it, and aiStep
     * turns it toward the target early in the wind-up and forces body and head to it every tick.
     */
    private float heading;
    /**
     * Spell chosen by cast. spell() resolves it at the blow tick and clears it; transform also
     * clears it, so an interrupted cast never fires.
     */
    @Nullable
    private Spell casting;

    /** Spell recast countdowns, in ticks. */
    private int carapaceIn = 100;
    /**
     * Starting countdowns: in combat, the first carapace and rain become due after 100 ticks and
     * the portrait after 280. blacken, whiten and spells() reset them.
     */
    private int portraitIn = 280;
    private int rainIn = 100;
    /** Footprints: a paint splash every {@link #TRAIL_STRIDE} blocks walked, alternating feet. */
    @Nullable
    private Vec3 trod;
    /**
     * Horizontal distance walked since the last footprint. trod is the position seen on the
     * previous tick, and leftFoot the side of the last print.
     */
    private double walked;
    private boolean leftFoot;

    /** The killing blow, kept until the final burst drops the loot. */
    @Nullable
    private DamageSource deathBlow;
    /** Set while the final burst drops the loot. */
    private boolean bursting;

    public ColorfulAmalgam(EntityType<? extends ColorfulAmalgam> type, Level level) {
        super(type, level);
        // Persistence, together with removeWhenFarAway returning false, keeps the boss from
        // despawning when players leave.
        xpReward = 150;
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder attributes() {
        // Knockback resistance 1 makes it ignore knockback. The armour given here is the
        // colour-phase value that setPhase adjusts.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 500d)
                .add(Attributes.ARMOR, ARMOR)
                .add(Attributes.ATTACK_DAMAGE, MELEE_DAMAGE)
                .add(Attributes.ATTACK_KNOCKBACK, 1.5d)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1d)
                .add(Attributes.FOLLOW_RANGE, 40d)
                .add(Attributes.MOVEMENT_SPEED, 0.23d)
                .add(Attributes.STEP_HEIGHT, 1d);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Both bytes start at 0, which is Action.NONE and Phase.COLOR.
        builder.define(ACTION, (byte) 0);
        builder.define(PHASE, (byte) 0);
    }

    /* ------------------------------------------------------- bookkeeping & access */

    private ExtendedServerBossEvent bar() {
        // The bar is keyed by the entity UUID. If the UUID no longer matches, the old bar drops
        // its viewers before a new one is built with the current name and phase colour.
        if (bar == null || !bar.getId().equals(getUUID())) {
            if (bar != null) bar.removeAllPlayers();
            bar = new ExtendedServerBossEvent(getUUID(), getDisplayName(), phase().bar,
                    BossEvent.BossBarOverlay.PROGRESS);
        }
        return bar;
    }

    public UUID barId() {
        // Goes through bar(), so the returned id always matches getUUID.
        return bar().getId();
    }

    public Action action() {
        // The synced byte is clamped to a valid ordinal, so an out-of-range value reads as the
        // nearest action instead of throwing.
        return Action.values()[Mth.clamp((int) entityData.get(ACTION), 0, Action.values().length - 1)];
    }

    public Phase phase() {
        return Phase.values()[Mth.clamp((int) entityData.get(PHASE), 0, Phase.values().length - 1)];
    }

    public boolean isBlack() {
        return phase() == Phase.BLACK;
    }

    public boolean isWhite() {
        return phase() == Phase.WHITE;
    }

    public void setBlack(boolean black) {
        // Switches only between COLOR and BLACK; passing false also leaves the white phase.
        setPhase(black ? Phase.BLACK : Phase.COLOR);
    }

    public void setPhase(Phase phase) {
        // Sets the synced phase first, then the bar colour on the server only, since the bar lives
        // there, then the armour modifier on both sides.
        entityData.set(PHASE, (byte) phase.ordinal());
        if (!level().isClientSide) bar().setColor(phase.bar);
        AttributeInstance armor = getAttribute(Attributes.ARMOR);
        if (armor == null) return;
        // The modifier amount is phase armour minus base armour, so WHITE gives 25 - 15 = +10. It
        // is transient and so not saved with the entity, which is why readAdditionalSaveData calls
        // setPhase to restore it.
        if (phase.armor != ARMOR)
            armor.addOrUpdateTransientModifier(new AttributeModifier(PHASE_ARMOR_ID, phase.armor - ARMOR,
                    AttributeModifier.Operation.ADD_VALUE));
        else
            armor.removeModifier(PHASE_ARMOR_ID);
    }

    private double speed(Action action) {
        // Fast actions scale by the phase speed; all others use 1.
        return action.fast ? phase().speed : 1d;
    }

    public int length(Action action) {
        // For example, SLAM in the white phase lasts round(52 / 2) = 26 ticks, and MELEE in the
        // black phase lasts round(34 / 1.5) = round(22.67) = 23.
        return (int) Math.round(action.length / speed(action));
    }

    public int blow(Action action) {
        // Rounded the same way as length, so CAST in the black phase fires at round(24 / 1.5) = 16
        // of its 24 ticks.
        return (int) Math.round(action.blow / speed(action));
    }

    public int actionTick() {
        return actionTick;
    }

    /* ----------------------------------------------------------------------- ai */

    @Override
    protected void registerGoals() {
        // FloatGoal at priority 0 keeps it swimming. Fight at priority 1 claims MOVE and LOOK, so
        // the stroll and look goals below run only while Fight is not running.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new Fight());
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8d));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Retaliates first, then hunts players, then any mob accepted by prey. That last goal
        // rolls a random interval of 10 and requires line of sight.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false, ColorfulAmalgam::prey));
    }

    /** Attacks any mob except other amalgams. */
    public static boolean prey(LivingEntity entity) {
        // Amalgams never target each other; every other living entity passes.
        return !(entity instanceof ColorfulAmalgam);
    }

    /** Starts an action if none is running. Returns whether the action began. */
    public boolean begin(Action action) {
        // Server only. It refuses NONE, an action already running, or a dead body, so actions
        // never overlap.
        if (level().isClientSide || action == Action.NONE || action() != Action.NONE || !isAlive())
            return false;
        entityData.set(ACTION, (byte) action.ordinal());
        actionTick = 0;
        // Facing is frozen from here; aiStep turns it during the wind-up.
        heading = getYRot();
        getNavigation().stop();
        return true;
    }

    @Nullable
    public Spell casting() {
        // Outside a CAST the stored spell is hidden, so callers see null even when the field still
        // holds a value.
        return action() == Action.CAST ? casting : null;
    }

    /** Whether the spell can be cast now: portrait needs a fitting target within 32 blocks,
     *  droplets only in the black phase. */
    public boolean knows(Spell spell) {
        LivingEntity target = getTarget();
        return switch (spell) {
            case CARAPACE -> true;
            // 1024 is 32 squared, matching the 32-block portrait range.
            case PORTRAIT -> target != null && MasterpiecePortraitSpell.sits(this, target)
                    && distanceToSqr(target) <= 1024d;
            case DROPLETS -> isBlack();
        };
    }

    public boolean cast(Spell spell) {
        // knows is checked before begin, so a spell that cannot be cast never starts an empty
        // CAST.
        if (!knows(spell) || !begin(Action.CAST)) return false;
        this.casting = spell;
        return true;
    }

    private void finish() {
        // Clears the action and draws the next rest: the colour phase waits 30 to 59 ticks, black
        // 12 to 27, and white 8 to 19.
        entityData.set(ACTION, (byte) Action.NONE.ordinal());
        actionTick = 0;
        Phase phase = phase();
        rest = phase.rest + random.nextInt(phase.restSpread);
    }

    @Override
    public void tick() {
        super.tick();
        // Client-only hook; the static default does nothing.
        if (level().isClientSide) clientTick.accept(this);
    }

    /**
     * Server side: boss bar, regeneration, footprints and running the current action.
     * The body is held in place while an action runs.
     */
    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide || !isAlive()) return;
        // Progress is health over max health, so 125 of 500 shows a quarter.
        bar().setProgress(getHealth() / getMaxHealth());
        trail();
        Action action = action();
        // Regeneration pauses during TRANSFORM, where health is set directly.
        if (tickCount % 20 == 0 && action != Action.TRANSFORM && getHealth() < getMaxHealth())
            heal(phase().regen);
        if (action == Action.NONE)
            return;
        // The counter advances before the blow check, so the first action tick is 1 and
        // blow(action) is matched exactly once.
        actionTick++;
        getNavigation().stop();
        // Keeps the body in place: horizontal motion is zeroed, and only downward vertical motion
        // is kept, so it still falls but cannot rise.
        setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);
        // Turn toward the target during the first two thirds of the wind-up.
        LivingEntity target = getTarget();
        // Uses integer division: for a 22-tick THROW blow, 22 * 2 / 3 = 14, so it turns on ticks 1
        // to 13 at up to 12 degrees per tick. Subtracting 90 converts the atan2 angle into
        // Minecraft yaw.
        if (action != Action.TRANSFORM && target != null && target.isAlive() && actionTick < blow(action) * 2 / 3) {
            heading = Mth.approachDegrees(heading,
                    (float) (Mth.atan2(target.getZ() - getZ(), target.getX() - getX()) * Mth.RAD_TO_DEG) - 90f, 12f);
        }
        // Writing heading to yaw, body and head every tick overrides any turning from look control
        // or the goals while the action runs.
        setYRot(heading);
        yBodyRot = heading;
        yHeadRot = heading;

        if (action == Action.TRANSFORM) {
            // Health climbs back to full over the transformation.
            setHealth(Math.max(getHealth(), getMaxHealth() * actionTick / length(action)));
        }
        // The effect fires on exactly one tick. A transformation switches phase at tick 44, and
        // armour and speeds change from then on.
        if (actionTick == blow(action)) {
            switch (action) {
                case THROW -> throwBall();
                case SLAM -> slam();
                case MELEE -> swing();
                case CAST -> spell();
                case TRANSFORM -> {
                    // Black goes to white, and any other phase goes to black. transform is never
                    // started in the white phase.
                    if (isBlack()) whiten();
                    else blacken();
                }
                default -> {
                }
            }
        }
        // TRANSFORM ends by setting full health; finish then clears the action and draws the rest.
        if (actionTick >= length(action)) {
            if (action == Action.TRANSFORM) setHealth(getMaxHealth());
            finish();
        }
    }

    /* ------------------------------------------------------------ move & paint */

    /** Paints footprints on the ground while walking. */
    private void trail() {
        Vec3 here = position();
        // Only ground movement counts. trod is updated every tick regardless, so distance covered
        // while airborne is never added.
        if (trod != null && onGround()) {
            double stepped = Math.hypot(here.x - trod.x, here.z - trod.z);
            // Ignore large jumps such as teleports.
            if (stepped < 3d)
                walked += stepped;
        }
        trod = here;
        // At most one footprint per tick, with the extra distance carried over in walked: from 0,
        // walking 2.0 blocks prints once and leaves 0.4.
        if (walked < TRAIL_STRIDE || !(level() instanceof ServerLevel level)) return;
        walked -= TRAIL_STRIDE;
        leftFoot = !leftFoot;
        Vec3 forward = forward();
        // (-z, 0, x) is the forward vector turned sideways; leftFoot flips its sign, so prints
        // alternate 0.8 blocks to either side.
        Vec3 foot = here.add(new Vec3(-forward.z, 0d, forward.x).scale(leftFoot ? TRAIL_FOOT : -TRAIL_FOOT));
        BlockPaint.splash(level, foot.add(0d, 0.1d, 0d), new Vec3(0d, 1d, 0d),
                TRAIL_RADIUS + random.nextFloat() * 0.3f, trailPaint());
    }

    /** The phase's paint, or a random colour in the colour phase. */
    public ColorState trailPaint() {
        ColorState paint = phase().paint();
        // In the colour phase it picks the ColorState at ordinal 2^k, for a random k below the
        // number of base colours, so the order of the ColorState constants decides which colours
        // appear.
        return paint != null
                ? paint
                : ColorState.values()[1 << random.nextInt(BaseColor.values().length)];
    }

    private Vec3 forward() {
        // Horizontal unit vector from yaw alone, with pitch 0. It is used for the aim fallback,
        // the hand, the slam point and footprints.
        return Vec3.directionFromRotation(0f, getYRot());
    }

    /** The base colour spell for the given colour. */
    private BaseColorSpell stroke(BaseColor color) {
        // Looks up the spell registered under the lower-case colour name and casts it to
        // BaseColorSpell; a missing or other spell type would fail the cast.
        return (BaseColorSpell) ColorRegistries.spell(color.name().toLowerCase(Locale.ROOT));
    }

    private BaseColor anyColor() {
        // Uniform over all base colours.
        return BaseColor.values()[random.nextInt(BaseColor.values().length)];
    }

    /** Where the ball is thrown from. */
    public Vec3 hand() {
        Vec3 forward = forward();
        // 3.4 blocks ahead, 2.2 blocks toward the side opposite the one (-z, 0, x) points to, and
        // 4.2 blocks up.
        return position().add(forward.scale(3.4d))
                .add(new Vec3(-forward.z, 0d, forward.x).scale(-2.2d))
                .add(0d, 4.2d, 0d);
    }

    /** Ball splash radius, scaled by the config. */
    public float ballRadius() {
        // Config multiplier times 2.5, so a setting of 1.2 gives a radius of 3.
        return (float) (ColorConfig.STROKE_BURST.get() * BALL_AREA);
    }

    /** The white paint applied by every hit in the white phase, null otherwise. */
    @Nullable
    public WhitePaint whitePaint() {
        // Always built from the red stroke spell at RARE rarity, whatever colour the hit itself
        // uses.
        return isWhite() ? stroke(BaseColor.RED).whitePaint(RARITY, this) : null;
    }

    /* ---------------------------------------------------------------- actions */

    /** Throws a large paint ball from the hand at the target, or straight ahead without one. */
    private void throwBall() {
        BaseColor color = anyColor();
        PaintBolt bolt = new PaintBolt(ColorRegistries.BOLT.get(), level());
        // Potency comes from the stroke spell, the radius from the config, and the damage from
        // ColorStateManager.blackDamage applied to the 15-point base.
        bolt.configure(this, color, stroke(color).potency(color, RARITY, this), null, 0d,
                ColorStateManager.blackDamage(this, BALL_DAMAGE), ballRadius());
        bolt.white(whitePaint());
        bolt.scale(BALL_SCALE);
        Vec3 hand = hand();
        LivingEntity target = getTarget();
        Vec3 aim = target != null && target.isAlive()
                ? target.getBoundingBox().getCenter().subtract(hand)
                : forward();
        // Falls back to forward when the aim is near zero, so a target centred on the hand never
        // gets a normalized zero vector.
        aim = aim.lengthSqr() < 1.0E-4d ? forward() : aim.normalize();
        // The position is the bolt's base, so it is lowered by half its height to centre it on the
        // hand.
        bolt.setPos(hand.x, hand.y - bolt.getBbHeight() / 2f, hand.z);
        bolt.shoot(aim);
        // Replaces the velocity set by shoot with 0.8 blocks per tick along the aim; with gravity
        // off, the bolt travels straight.
        bolt.setDeltaMovement(aim.scale(BALL_SPEED));
        bolt.setNoGravity(true);
        level().addFreshEntity(bolt);
        playSound(ColorRegistries.CAST_SOUND.get(), 2f, 0.6f);
    }

    /** Point ahead of the amalgam where the slam lands. */
    public Vec3 slamPoint() {
        return position().add(forward().scale(SLAM_AHEAD));
    }

    /** Ground slam: paints and knocks back everything within {@link #SLAM_RADIUS} of the slam point. */
    private void slam() {
        if (!(level() instanceof ServerLevel level)) return;
        Vec3 at = slamPoint();
        // A coarse search box: 6 blocks each way horizontally and 3 vertically.
        AABB patch = new AABB(at, at).inflate(SLAM_RADIUS, 3d, SLAM_RADIUS);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, patch,
                entity -> entity != this && entity.isAlive() && !entity.isSpectator())) {
            AABB box = victim.getBoundingBox();
            // Measures from the slam point to the nearest point of the victim's box, so large mobs
            // are hit by their edge. A box spanning x 5.5 to 7 is 5.5 away and gets hit.
            double dx = Mth.clamp(at.x, box.minX, box.maxX) - at.x;
            double dz = Mth.clamp(at.z, box.minZ, box.maxZ) - at.z;
            if (dx * dx + dz * dz > SLAM_RADIUS * SLAM_RADIUS) continue;
            BaseColor color = anyColor();
            float before = victim.getHealth();
            // In the white phase, the hit applies white paint with the raw 35 damage. Otherwise it
            // applies colour potency, with the damage passed through blackDamage.
            WhitePaint white = whitePaint();
            if (white != null) ColorStateManager.hitWhite(victim, this, this, stroke(color), color, white, SLAM_DAMAGE, SLAM_STACKS);
            else ColorStateManager.hit(victim, this, this, stroke(color), color, stroke(color).potency(color, RARITY, this), ColorStateManager.blackDamage(this, SLAM_DAMAGE), SLAM_STACKS);
            // Knockback applies only if the hit lowered health, so refused or absorbed hits push
            // nothing.
            if (!victim.isAlive() || victim.getHealth() >= before) continue;
            // Knock outward from the slam point with a small lift.
            Vec3 away = new Vec3(victim.getX() - at.x, 0d, victim.getZ() - at.z);
            away = away.lengthSqr() < 1.0E-4d ? forward() : away.normalize();
            // Scaled by what is left after the victim's knockback resistance, so resistance 1
            // means no push. hurtMarked makes the new velocity get sent out.
            double hold = 1d - victim.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
            victim.push(away.x * 0.7d * hold, 0.5d * hold, away.z * 0.7d * hold);
            victim.hurtMarked = true;
        }
        // Null in the colour phase, so each patch and splash draws its own random colour.
        ColorState paint = phase().paint();
        for (int i = 0; i < SLAM_PATCHES; i++) {
            double angle = random.nextDouble() * Math.PI * 2d;
            // The square root of a uniform number spreads patches evenly over the disc's area
            // instead of crowding the centre.
            double far = Math.sqrt(random.nextDouble()) * 5d;
            BlockPaint.splash(level, at.add(Math.cos(angle) * far, 0.1d, Math.sin(angle) * far),
                    new Vec3(0d, 1d, 0d), 1.1f + random.nextFloat() * 0.9f,
                    paint != null ? paint : PAINTS[random.nextInt(PAINTS.length)]);
        }
        // Visual splashes for tracking players.
        for (int i = 0; i < 3; i++)
            PacketDistributor.sendToPlayersTrackingEntity(this,
                    new SplashPayload(level.dimension().location(), at.x, at.y + 0.2d, at.z, 6f, 0.6f,
                            (paint != null ? paint : PAINTS[random.nextInt(PAINTS.length)]).rgb, 1, 32));
        playSound(SoundEvents.GENERIC_EXPLODE.value(), 1.5f, 0.6f);
        playSound(ColorRegistries.IMPACT_SOUND.get(), 2f, 0.5f);
    }

    /** Melee sweep: hits and paints everything in reach in front of the amalgam. */
    private void swing() {
        Vec3 forward = forward();
        // Candidates come from its box grown by 6 blocks, with allies excluded.
        for (LivingEntity victim : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(MELEE_REACH),
                entity -> entity != this && entity.isAlive() && !entity.isSpectator()
                        && !isAlliedTo(entity))) {
            Vec3 to = new Vec3(victim.getX() - getX(), 0d, victim.getZ() - getZ());
            double far = to.length();
            // Reach is measured to the victim's edge: the horizontal centre distance minus half
            // its width must be at most 6.
            if (far - victim.getBbWidth() / 2f > MELEE_REACH) continue;
            // Only victims within its height range and in front of it.
            if (victim.getY() < getY() - 3d || victim.getY() > getY() + getBbHeight()) continue;
            // A dot product of at least 0.25 allows victims up to about 75 degrees either side of
            // facing. Victims within 1 block skip this test.
            if (far > 1d && to.normalize().dot(forward) < 0.25d) continue;
            // doHurtTarget uses the attribute damage of 20 and the knockback attribute. Paint is
            // applied only after a landed hit on a victim that is still alive.
            if (!(doHurtTarget(victim)) || !victim.isAlive()) continue;
            BaseColor color = anyColor();
            WhitePaint white = whitePaint();
            if (white != null) ColorStateManager.whiten(victim, this, stroke(color), color, white,
                    MELEE_STACKS);
            else ColorStateManager.paint(victim, this, stroke(color), color,
                    stroke(color).potency(color, RARITY, this), MELEE_STACKS);
        }
        playSound(SoundEvents.IRON_GOLEM_ATTACK, 1f, 0.7f);
    }

    /** Resolves the spell being cast: carapace on itself, a portrait of the target, or black rain. */
    private void spell() {
        // Nothing happens off the server or when no spell was stored.
        if (!(level() instanceof ServerLevel level) || casting == null) return;
        BaseColor color = anyColor();
        LivingEntity target = getTarget();
        WhitePaint white = whitePaint();
        switch (casting) {
            case CARAPACE -> {
                // Carapace on itself: white paint in the white phase, otherwise the carapace
                // spell's potency for a random colour.
                if (white != null) ColorStateManager.carapace(this, ColorRegistries.CARAPACE.get(), color,
                        white);
                else ColorStateManager.carapace(this, ColorRegistries.CARAPACE.get(), color,
                        ColorRegistries.CARAPACE.get().potency(color, RARITY, this));

            }
            case PORTRAIT -> {
                MasterpiecePortraitSpell portrait = ColorRegistries.PORTRAIT_SPELL.get();
                // The target is checked again, since it may have changed during the wind-up.
                // Without a fitting target the portrait is skipped, but the cast still ends
                // normally.
                if (target != null && MasterpiecePortraitSpell.sits(this, target))
                    PortraitEntity.paint(level, this, target, color,
                            portrait.potency(color, RARITY, this), white, portrait.health(this),
                            portrait.leash(this),
                            ColorConfig.PORTRAIT_TICKS.get().intValue());
            }
            case DROPLETS -> {
                // Rain is only possible in the black phase, and this is checked again at the blow.
                if (!isBlack()) break;
                BlackDropletsSpell droplets = ColorRegistries.DROPLETS.get();
                // Centred on the target, or on the slam point without one.
                Vec3 centre = Utils.moveToRelativeGroundLevel(level, target != null && target.isAlive()
                        ? target.position() : slamPoint(), 6);
                BlackRain rain = new BlackRain(ColorRegistries.RAIN.get(), level);
                rain.moveTo(centre);
                rain.configure(this, droplets.radius(this), ColorConfig.RAIN_DURATION.get().intValue(),
                        droplets.power(this));
                level.addFreshEntity(rain);
            }
        }
        // Cleared so the next CAST starts fresh. The cast sound plays for every resolved spell,
        // including one that was skipped.
        casting = null;
        playSound(ColorRegistries.CAST_SOUND.get(), 2f, 0.5f);
    }

    public boolean armoured() {
        // True only while the carapace flag is set and the colour data is not empty; spells() uses
        // it to avoid recasting over a live carapace.
        ColorData paint = getData(ColorRegistries.COLORS);
        return paint.carapace && !paint.isEmpty();
    }

    /* ------------------------------------------------------------ recolouring */

    /** Starts the transformation into the next phase at one health. */
    private void transform() {
        // Writes the action directly, because begin refuses while another action runs; this cuts
        // off whatever action was running.
        entityData.set(ACTION, (byte) Action.TRANSFORM.ordinal());
        actionTick = 0;
        heading = getYRot();
        casting = null;
        // Called after health has reached 0; setting it to 1 keeps the body alive. aiStep then
        // refills health over 60 ticks while hurt refuses non-bypassing damage.
        setHealth(1f);
        clearFire();
        getNavigation().stop();
        playSound(SoundEvents.WITHER_SPAWN, 1f, 0.8f);
    }

    /** Enters the black phase and splashes black paint around itself. */
    private void blacken() {
        setBlack(true);
        // The black phase resets spell timers: rain is due in 60 to 119 ticks, carapace in 200 to
        // 299, and portrait in 320 to 439.
        rainIn = 60 + random.nextInt(60);
        carapaceIn = 200 + random.nextInt(100);
        portraitIn = 320 + random.nextInt(120);
        ColorNetwork.splash(this, ColorState.BLACK.rgb, 3, 32);
        if (level() instanceof ServerLevel level)
            for (int i = 0; i < 8; i++) {
                // Eight splashes at 45-degree steps on a 2.5-block ring around its feet.
                double angle = Math.PI * 2d * i / 8d;
                BlockPaint.splash(level, position().add(Math.cos(angle) * 2.5d, 0.1d, Math
                        .sin(angle) * 2.5d), new Vec3(0d, 1d, 0d), 1.8f, ColorState.BLACK);
            }
        playSound(ColorRegistries.IMPACT_SOUND.get(), 2f, 0.4f);
    }

    /** Enters the white phase and splashes white paint around itself. */
    private void whiten() {
        setPhase(Phase.WHITE);
        // The white phase resets the carapace to 60 to 119 ticks and the portrait to 200 to 299.
        // Rain is left alone, since droplets need the black phase.
        carapaceIn = 60 + random.nextInt(60);
        portraitIn = 200 + random.nextInt(100);
        ColorNetwork.splash(this, ColorState.WHITE.rgb, 3, 32);
        if (level() instanceof ServerLevel level)
            for (int i = 0; i < 8; i++) {
                double angle = Math.PI * 2d * i / 8d;
                BlockPaint.splash(level, position().add(Math.cos(angle) * 2.5d, 0.1d, Math
                        .sin(angle) * 2.5d), new Vec3(0d, 1d, 0d), 1.8f, ColorState.WHITE);
            }
        playSound(ColorRegistries.IMPACT_SOUND.get(), 2f, 0.9f);
    }

    /* --------------------------------------------- carapace, effects, purity */

    /** Hits the phase ward may block: projectiles and magic. */
    public static boolean warded(DamageSource source) {
        // Projectiles are caught both by damage tag and by the type of the direct entity.
        return source.is(DamageTypeTags.IS_PROJECTILE)
                || source.getDirectEntity() instanceof Projectile
                || Carapace.isMagic(source);
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // Immune effects are refused before the usual checks run.
        return !immuneTo(effect) && super.canBeAffected(effect);
    }

    /** Poison, wither and chilled have no effect. */
    public static boolean immuneTo(MobEffectInstance effect) {
        // Refuses poison, wither and the spellbook chilled effect.
        return effect.is(MobEffects.POISON) || effect.is(MobEffects.WITHER) || effect.is(MobEffectRegistry.CHILLED);
    }

    @Override
    public boolean canFreeze() {
        return false;
    }

    /** Never accumulates freezing. */
    @Override
    public void setTicksFrozen(int ticks) {
        // Any requested freeze value is written as 0, so frost never builds up.
        super.setTicksFrozen(0);
    }

    /** Freezing, wither and fire damage are ignored. */
    public static boolean immuneTo(DamageSource source) {
        return source.is(DamageTypeTags.IS_FREEZING)
                || source.is(DamageTypes.WITHER)
                || source.is(DamageTypeTags.IS_FIRE);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage flagged as bypassing invulnerability skips the immunity check, the transformation
        // shield and the ward.
        if (!source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            if (immuneTo(source))
                return false;
        }
        if (!level().isClientSide && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            // Nothing hurts it mid-transformation except bypassing damage.
            if (action() == Action.TRANSFORM) return false;
            // The chance to block a warded hit is 10% in colour, 25% in black and 50% in white. A
            // block splashes paint, plays a shield sound and deals no damage.
            if (warded(source) && random.nextFloat() < phase().ward) {
                ColorState paint = phase().paint();
                if (paint == null) paint = PAINTS[random.nextInt(PAINTS.length)];
                ColorNetwork.splash(this, paint.rgb, 1, 8);
                playSound(SoundEvents.SHIELD_BLOCK, 0.8f, 0.6f);
                return false;
            }
        }
        return super.hurt(source, amount);
    }

    /** A lethal hit before the white phase starts the transformation instead. */
    @Override
    protected void actuallyHurt(DamageSource source, float amount) {
        // Damage is applied first, then the result is checked. Health at or below 0 outside the
        // white phase starts the transformation, which sets health back to 1.
        super.actuallyHurt(source, amount);
        if (!level().isClientSide && !isWhite() && getHealth() <= 0f
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY))
            transform();
    }

    /** Only dies in the white phase or to damage that bypasses invulnerability. */
    @Override
    public void die(DamageSource source) {
        // Applies the same rule at die: outside the white phase, non-bypassing deaths start the
        // transformation instead, and only the rest reach the normal death.
        if (!level().isClientSide && !isWhite() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            transform();
            return;
        }
        super.die(source);
    }

    /** Loot is held back until the final burst. */
    @Override
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // While the death sequence runs, only the source is stored; the actual drop happens once
        // burst sets bursting.
        if (bursting)
            super.dropAllDeathLoot(level, source);
        else
            deathBlow = source;
    }

    /** Death animation: paint spurts at set ticks, then a final burst that removes the entity. */
    protected void tickDeath() {
        // deathTime counts on both sides, but only the server spurts, bursts and removes the
        // entity.
        deathTime++;
        if (!(level() instanceof ServerLevel level) || isRemoved()) return;
        if (deathTime < DEATH_TICKS) {
            // Spurts at ticks 12, 22, 30 and so on up to 59, with gaps shrinking from 10 ticks to
            // 2.
            for (int at : DEATH_SPURTS)
                if (at == deathTime) spurt(level);
            return;
        }
        // At tick 60 the burst drops the loot and the entity is removed as KILLED; this method
        // replaces the default death countdown.
        burst(level);
        level.broadcastEntityEvent(this, (byte) 60);
        remove(Entity.RemovalReason.KILLED);
    }

    /** Flash intensity during the death animation, flickering faster toward the end. */
    public static float deathFlash(float deathTime) {
        // Progress through the death runs from 0 to 1, and squaring it makes the on-off switches
        // come faster near the end. At tick 30, 0.25 * 14 = 3.5 floors to 3, which is odd, so the
        // flash is 0.5; at tick 15, 0.875 floors to 0, which is even, so the flash is 0.
        float through = Mth.clamp(deathTime / DEATH_TICKS, 0f, 1f);
        boolean dark = (int) (through * through * 14f) % 2 == 1;
        // When lit, the flash is never below 0.35, even early in the sequence.
        return dark ? Mth.clamp(through, 0.35f, 1f) : 0f;
    }

    private ColorState deathPaint() {
        ColorState paint = phase().paint();
        // In the colour phase each call draws a fresh colour, so every spurt, patch and splash can
        // differ.
        return paint != null ? paint : PAINTS[random.nextInt(PAINTS.length)];
    }

    /** Launches a decorative paint gob that deals no damage. */
    private void fling(ServerLevel level, Vec3 from, Vec3 velocity, float scale) {
        BaseColor color = anyColor();
        PaintBolt gob = new PaintBolt(ColorRegistries.BOLT.get(), level);
        // Zero damage and zero radius, together with decor(), make the gob visual only.
        gob.configure(this, color, stroke(color).potency(color, RARITY, this), null, 0d, 0f,
                0f);
        gob.white(whitePaint());
        gob.decor();
        gob.scale(scale);
        gob.setPos(from.x, from.y - gob.getBbHeight() / 2f, from.z);
        gob.setDeltaMovement(velocity);
        level.addFreshEntity(gob);
    }

    /** A small spurt of paint gobs during the death animation. */
    private void spurt(ServerLevel level) {
        ColorNetwork.splash(this, deathPaint().rgb, 1, 12);
        // Gobs start 1.6 blocks out from a point at 55% of its height, raised or lowered by up to
        // half a block.
        Vec3 centre = position().add(0d, getBbHeight() * 0.55d, 0d);
        for (int i = 0; i < 2; i++) {
            double angle = random.nextDouble() * Math.PI * 2d;
            Vec3 out = new Vec3(Math.cos(angle), 0d, Math.sin(angle));
            fling(level, centre.add(out.scale(1.6d)).add(0d, random.nextDouble() - 0.5d, 0d),
                    out.scale(0.2d + random.nextDouble() * 0.2d)
                            .add(0d, 0.3d + random.nextDouble() * 0.25d, 0d),
                    1f + random.nextFloat());
        }
        // Pitch rises as the death goes on.
        playSound(ColorRegistries.IMPACT_SOUND.get(), 1.5f, 0.6f + 0.9f * deathTime / DEATH_TICKS);
    }

    /** The final burst: paint gobs, ground paint, an explosion, and the held-back loot flung outward. */
    private void burst(ServerLevel level) {
        Vec3 centre = position().add(0d, getBbHeight() * 0.5d, 0d);
        for (int i = 0; i < BURST_GOBS; i++) {
            // Each gob gets its own 1/28 slice of the circle plus a random offset within it, so
            // they spread evenly around the body.
            double angle = Math.PI * 2d * (i + random.nextDouble()) / BURST_GOBS;
            // Elevation is 15 to 75 degrees. Since out is a unit vector, the speed of 0.45 to 0.95
            // is the launch velocity.
            double rise = Math.toRadians(15d + random.nextDouble() * 60d);
            double speed = 0.45d + random.nextDouble() * 0.5d;
            Vec3 out = new Vec3(Math.cos(angle) * Math.cos(rise), Math.sin(rise),
                    Math.sin(angle) * Math.cos(rise));
            fling(level, centre.add(out.scale(1.2d)), out.scale(speed),
                    1.5f + random.nextFloat() * 2f);
        }
        for (int i = 0; i < BURST_PATCHES; i++) {
            double angle = random.nextDouble() * Math.PI * 2d;
            double far = Math.sqrt(random.nextDouble()) * 5d;
            BlockPaint.splash(level,
                    position().add(Math.cos(angle) * far, 0.1d, Math.sin(angle) * far),
                    new Vec3(0d, 1d, 0d), 1.2f + random.nextFloat(), deathPaint());
        }
        for (int i = 0; i < 3; i++)
            PacketDistributor.sendToPlayersTrackingEntity(this,
                    new SplashPayload(level.dimension().location(), centre.x, centre.y - 1d + i, centre
                            .z, 3.5f, 1f, deathPaint().rgb, 3, 32));
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, centre.x, centre.y, centre.z, 1, 0d, 0d, 0d, 0d);
        playSound(SoundEvents.GENERIC_EXPLODE.value(), 3f, 0.7f);
        playSound(ColorRegistries.IMPACT_SOUND.get(), 3f, 0.5f);
        // Drop the loot now and fling only the newly dropped items out from the centre.
        HashSet<ItemEntity> lying = new HashSet<>(level.getEntitiesOfClass(ItemEntity.class,
                getBoundingBox().inflate(2d)));
        // bursting must be set first so dropAllDeathLoot drops the items instead of storing the
        // source again. Without a stored killing blow, a generic damage source is used.
        bursting = true;
        dropAllDeathLoot(level, deathBlow != null ? deathBlow : damageSources().generic());
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(2d),
                candidate -> !lying.contains(candidate))) {
            double angle = random.nextDouble() * Math.PI * 2d;
            double speed = 0.15d + random.nextDouble() * 0.2d;
            // Each new item restarts at the burst centre and flies outward at 0.15 to 0.35
            // horizontally with a lift of 0.3 to 0.5.
            item.setPos(centre.x, centre.y, centre.z);
            item.setDeltaMovement(Math.cos(angle) * speed, 0.3d + random.nextDouble() * 0.2d,
                    Math.sin(angle) * speed);
            item.hurtMarked = true;
        }
    }

    /* -------------------------------------------------------------- the fight */

    /** Combat goal: closes in on the target and picks actions and spells. */
    private final class Fight extends Goal {
        /**
         * Ticks until the next path request. Starting at 0 means the first out-of-range tick
         * requests a path at once, then every 10 ticks after that.
         */
        private int repath;

        Fight() {
            // MOVE and LOOK keep the lower-priority stroll and look goals from running during
            // combat.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = getTarget();
            return target != null && target.isAlive();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Runs every tick, so cooldowns and rest count in real ticks.
            return true;
        }

        @Override
        public void stop() {
            getNavigation().stop();
        }

        @Override
        public void tick() {
            LivingEntity target = getTarget();
            // Spell timers count down on every tick the goal runs, even mid-action or at rest.
            if (carapaceIn > 0) carapaceIn--;
            if (portraitIn > 0) portraitIn--;
            if (rainIn > 0) rainIn--;
            // Nothing below runs during an action, so moving and choosing wait until finish.
            if (target == null || action() != Action.NONE) return;
            getLookControl().setLookAt(target, 30f, 30f);
            // Horizontal distance, measured at its own height.
            double far = Math.sqrt(distanceToSqr(target.getX(), getY(), target.getZ()));
            boolean sees = getSensing().hasLineOfSight(target);
            // Paths toward the target when farther than 5 blocks or out of sight; otherwise it
            // stands still.
            if (far > MELEE_REACH - 1d || !sees) {
                if (--repath <= 0) {
                    repath = 10;
                    getNavigation().moveTo(target, 1.0d);
                }
            } else getNavigation().stop();

            // Wait out the rest between actions.
            if (rest > 0) {
                rest--;
                return;
            }
            // No action is chosen without sight or beyond 28 blocks.
            if (!sees || far > 28d) return;
            float want = (float) (Mth.atan2(target.getZ() - getZ(), target.getX() - getX())
                    * Mth.RAD_TO_DEG) - 90f;
            // Turns up to 30 degrees per tick, and no action starts until it faces within 20
            // degrees.
            setYRot(Mth.approachDegrees(getYRot(), want, 30f));
            yBodyRot = getYRot();
            // Only act once roughly facing the target.
            if (Math.abs(Mth.wrapDegrees(want - getYRot())) > 20f) return;

            // A due spell takes priority over an attack.
            if (spells(far)) return;
            float roll = random.nextFloat();
            // Within 6 blocks: 55% melee, 45% slam. Up to 10 blocks: 60% slam, 40% throw. Farther:
            // always throw.
            Action action = far <= MELEE_REACH
                    ? (roll < 0.55f ? Action.MELEE : Action.SLAM)
                    : far <= 10d
                            ? (roll < 0.6f ? Action.SLAM : Action.THROW)
                            : Action.THROW;
            begin(action);
        }

        /** Casts the first spell that is due and resets the cooldowns. True if a spell was begun. */
        private boolean spells(double far) {
            Phase phase = phase();
            boolean black = phase == Phase.BLACK;
            // Priority order: carapace when not already armoured (in the black phase only within 5
            // blocks), then portrait, then rain in the black phase.
            Spell due = carapaceIn <= 0 && !armoured() && (!black || far <= 5d) ? Spell.CARAPACE
                    : portraitIn <= 0 && knows(Spell.PORTRAIT) ? Spell.PORTRAIT
                    : black && rainIn <= 0 ? Spell.DROPLETS : null;
            // If the chosen cast fails, no other spell is tried this tick.
            if (due == null || !cast(due)) return false;
            switch (due) {
                // Each spell gets a new cooldown by phase; for example, a white-phase carapace
                // waits 200 to 299 ticks.
                case CARAPACE -> carapaceIn = switch (phase) {
                    case COLOR -> 500 + random.nextInt(200);
                    case BLACK -> 300 + random.nextInt(140);
                    case WHITE -> 200 + random.nextInt(100);
                };
                case PORTRAIT -> portraitIn = switch (phase) {
                    case COLOR -> 600 + random.nextInt(300);
                    case BLACK -> 400 + random.nextInt(200);
                    case WHITE -> 300 + random.nextInt(150);
                };
                case DROPLETS -> rainIn = 500 + random.nextInt(200);
            }
            // Every timer is then raised to the phase gap, so after a colour-phase carapace, a
            // portrait that was due in 40 ticks waits 120.
            int gap = spellGap(phase);
            carapaceIn = Math.max(carapaceIn, gap);
            portraitIn = Math.max(portraitIn, gap);
            rainIn = Math.max(rainIn, gap);
            return true;
        }
    }

    /** Minimum ticks before any spell after a cast. */
    public static int spellGap(Phase phase) {
        // 80 ticks in the white phase, 120 in the others.
        return phase == Phase.WHITE ? 80 : 120;
    }

    /* ------------------------------------------------------------ boss plumbing */

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Players see the bar while they are tracking the entity.
        bar().addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bar().removePlayer(player);
    }

    @Override
    public void setCustomName(Component name) {
        super.setCustomName(name);
        // Keeps the bar title in step with a custom name.
        if (!level().isClientSide) bar().setName(getDisplayName());
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the phase is written here, as its ordinal.
        tag.putInt("Phase", phase().ordinal());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // The ordinal is clamped on load; a tag without a Phase key falls back to its Black
        // boolean. setPhase also restores the armour modifier and the bar colour.
        setPhase(tag.contains("Phase")
                ? Phase.values()[Mth.clamp(tag.getInt("Phase"), 0, Phase.values().length - 1)]
                : tag.getBoolean("Black") ? Phase.BLACK : Phase.COLOR);
        if (!level().isClientSide) bar().setName(getDisplayName());
    }

    /* --------------------------------------------------- naturalization */

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    public boolean isPushable() {
        // Other entities cannot push it.
        return false;
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean canUsePortal(boolean allowPassengers) {
        return false;
    }

    @Override
    protected boolean canRide(Entity vehicle) {
        return false;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.IRON_GOLEM_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.IRON_GOLEM_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.IRON_GOLEM_STEP, 1f, 0.8f);
    }

    @Override
    public float getVoicePitch() {
        return 0.7f;
    }

    /* ---------------------------------------------------------------- render */

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The body controller uses 2-tick transitions, and its speed handler uses the same factor
        // as length(), so animations fit the stretched or shortened action timing.
        controllers.add(new AnimationController<>(this, "body", 2, this::animate)
                .setAnimationSpeedHandler(amalgam -> amalgam.action().fast ? amalgam.phase().speed : 1d));
    }

    private PlayState animate(AnimationState<ColorfulAmalgam> state) {
        // The death animation wins over any action still set.
        if (isDeadOrDying())
            return state.setAndContinue(DEATH);
        Action action = action();
        // Plays the action's animation if one is running, otherwise walk while moving and idle at
        // rest.
        return state.setAndContinue(action != Action.NONE ? action.animation
                : state.isMoving() ? WALK : IDLE);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
