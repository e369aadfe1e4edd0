// Stand-in for Minecraft's Entity: anything in a level, with position, motion, box, synced data and saving.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static DamageSources damageSources;

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = Mth.createInsecureUUID();
    protected String stringUUID = uuid.toString();
    protected final RandomSource random = RandomSource.create();
    /** The shared flag byte (bit 6: glowing as the client shows it). */
    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID =
            SynchedEntityData.defineId(Entity.class, net.minecraft.network.syncher.EntityDataSerializers.BYTE);
    protected final SynchedEntityData entityData;

    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private AABB bb;
    private EntityDimensions dimensions;
    private float eyeHeight;

    public boolean noPhysics;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    protected boolean onGround;
    public int tickCount;
    public int invulnerableTime;
    public float fallDistance;
    public float walkDist;
    private float nextStep = 1.0F;
    protected boolean wasTouchingWater;

    @Nullable
    private RemovalReason removalReason;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean silent;
    private boolean glowing;
    private boolean sprinting;
    private boolean invisible;
    private Pose pose = Pose.STANDING;
    @Nullable
    private Component customName;
    private int remainingFireTicks;
    private int ticksFrozen;
    @Nullable
    private CompoundTag persistentData;
    @Nullable
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.eyeHeight = dimensions.eyeHeight();
        this.bb = dimensions.makeBoundingBox(0.0, 0.0, 0.0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        builder.define(DATA_SHARED_FLAGS_ID, (byte) 0);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    // ------------------------------------------------------------------ identity

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
        this.stringUUID = uuid.toString();
    }

    public String getScoreboardName() {
        return stringUUID;
    }

    public RandomSource getRandom() {
        return random;
    }

    /**
     * With no level this stub hands out one DamageSources shared by all entities, made on first
     * use; Minecraft always asks the level, so a null level fails there.
     */
    public DamageSources damageSources() {
        if (level != null) return level.damageSources();
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }

    /** The scoreboard team this entity's scoreboard name is on, if any. */
    @javax.annotation.Nullable
    public net.minecraft.world.scores.PlayerTeam getTeam() {
        return level == null ? null : level.getScoreboard().getPlayersTeam(getScoreboardName());
    }

    public boolean isAlliedTo(Entity other) {
        return isAlliedTo(other.getTeam());
    }

    public boolean isAlliedTo(@javax.annotation.Nullable net.minecraft.world.scores.Team team) {
        return getTeam() != null && getTeam().isAlliedTo(team);
    }

    /** Turns to look at the target from the anchor (feet or eyes). */
    public void lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor.apply(this);
        double dx = target.x - from.x, dy = target.y - from.y, dz = target.z - from.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        setXRot(net.minecraft.util.Mth.wrapDegrees((float) (-(net.minecraft.util.Mth.atan2(dy, horizontal) * 180.0F / (float) Math.PI))));
        setYRot(net.minecraft.util.Mth.wrapDegrees((float) (net.minecraft.util.Mth.atan2(dz, dx) * 180.0F / (float) Math.PI) - 90.0F));
        setYHeadRot(getYRot());
        xRotO = getXRot();
        yRotO = getYRot();
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return level().registryAccess();
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    /**
     * Minecraft formats the name with the entity's team and adds a hover event here; this stub
     * returns the bare name.
     */
    public Component getDisplayName() {
        return getName();
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    // ------------------------------------------------------------------ position

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public int getBlockY() {
        return blockPosition().getY();
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public BlockPos getOnPos() {
        return BlockPos.containing(position.x, position.y - 0.2F, position.z);
    }

    public double getEyeY() {
        return position.y + eyeHeight;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()),
                Mth.lerp(partialTick, zo, getZ()));
    }

    public final void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        setBoundingBox(makeBoundingBox());
    }

    public final void setPosRaw(double x, double y, double z) {
        if (position.x != x || position.y != y || position.z != z) {
            position = new Vec3(x, y, z);
            blockPosition = BlockPos.containing(x, y, z);
        }
    }

    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = getYRot();
        xRotO = getXRot();
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPosRaw(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
        reapplyPosition();
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z);
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
    }

    protected void reapplyPosition() {
        setPos(position.x, position.y, position.z);
    }

    public double distanceTo(Entity other) {
        return Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    // ------------------------------------------------------------------ rotation

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = xRot;
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(getXRot(), getYRot());
    }

    public Vec3 getForward() {
        return Vec3.directionFromRotation(0.0F, getYRot());
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * (float) (Math.PI / 180.0);
        float yaw = -yRot * (float) (Math.PI / 180.0);
        float cosYaw = Mth.cos(yaw);
        float sinYaw = Mth.sin(yaw);
        float cosPitch = Mth.cos(pitch);
        float sinPitch = Mth.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    // ------------------------------------------------------------------ box and size

    public final AABB getBoundingBox() {
        return bb;
    }

    public final void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    protected AABB makeBoundingBox() {
        return dimensions.makeBoundingBox(position);
    }

    public final float getBbWidth() {
        return dimensions.width();
    }

    public final float getBbHeight() {
        return dimensions.height();
    }

    public EntityDimensions getDimensions(Pose pose) {
        return getDefaultDimensions(pose);
    }

    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {
        EntityDimensions fresh = getDimensions(getPose());
        this.dimensions = fresh;
        this.eyeHeight = fresh.eyeHeight();
        reapplyPosition();
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public AABB getBoundingBoxForCulling() {
        return getBoundingBox();
    }

    public float getPickRadius() {
        return 0.0F;
    }

    // ------------------------------------------------------------------ motion

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(getDeltaMovement().add(x, y, z));
        hasImpulse = true;
    }

    /** Two overlapping pushable entities move apart. */
    public void push(Entity other) {
        if (other == this || isPassengerOfSameVehicle(other) || other.noPhysics || noPhysics) return;
        double dx = other.getX() - getX();
        double dz = other.getZ() - getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01) return;
        max = Math.sqrt(max);
        dx /= max;
        dz /= max;
        double scale = Math.min(1.0, 1.0 / max) * 0.05;
        dx *= scale;
        dz *= scale;
        if (!isVehicle() && isPushable()) push(-dx, 0.0, -dz);
        if (!other.isVehicle() && other.isPushable()) other.push(dx, 0.0, dz);
    }

    public void moveRelative(float amount, Vec3 input) {
        double lengthSqr = input.lengthSqr();
        if (lengthSqr < 1.0E-7) return;
        Vec3 move = (lengthSqr > 1.0 ? input.normalize() : input).scale(amount);
        float sin = Mth.sin(getYRot() * (float) (Math.PI / 180.0));
        float cos = Mth.cos(getYRot() * (float) (Math.PI / 180.0));
        setDeltaMovement(getDeltaMovement().add(move.x * cos - move.z * sin, move.y, move.z * cos + move.x * sin));
    }

    /** Moves by the given offset, stopped by the collision boxes of the blocks in the way. */
    public void move(MoverType moverType, Vec3 movement) {
        if (noPhysics) {
            setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
            return;
        }
        Vec3 allowed = collide(movement);
        if (allowed.lengthSqr() > 1.0E-7) {
            setPos(getX() + allowed.x, getY() + allowed.y, getZ() + allowed.z);
        }
        boolean xBlocked = !Mth.equal(movement.x, allowed.x);
        boolean zBlocked = !Mth.equal(movement.z, allowed.z);
        horizontalCollision = xBlocked || zBlocked;
        verticalCollision = movement.y != allowed.y;
        onGround = verticalCollision && movement.y < 0.0;
        if (onGround) {
            if (fallDistance > 0.0F) checkFallDamage();
            resetFallDistance();
        } else if (allowed.y < 0.0) {
            fallDistance -= (float) allowed.y;
        }
        if (onGround && !isSilent()) {
            walkDist += (float) Math.sqrt(allowed.x * allowed.x + allowed.z * allowed.z) * 0.6F;
            if (walkDist > nextStep) {
                nextStep = walkDist + 1.0F;
                BlockPos below = getOnPos();
                net.minecraft.world.level.block.state.BlockState state = level().getBlockState(below);
                if (!state.isAir()) playStepSound(below, state);
            }
        }
        if (horizontalCollision) {
            Vec3 dm = getDeltaMovement();
            setDeltaMovement(xBlocked ? 0.0 : dm.x, dm.y, zBlocked ? 0.0 : dm.z);
        }
        if (verticalCollision) {
            Vec3 dm = getDeltaMovement();
            setDeltaMovement(dm.x, 0.0, dm.z);
        }
    }

    protected void checkFallDamage() {
    }

    /** Sounds are not modelled: plain entities make no step sound. */
    protected void playStepSound(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
    }

    private Vec3 collide(Vec3 movement) {
        AABB box = getBoundingBox();
        List<VoxelShape> none = List.of();
        return movement.lengthSqr() == 0.0 ? movement : collideBoundingBox(this, movement, box, level(), none);
    }

    /** How far a box may move by the given offset before the level's blocks (or the given shapes) stop it. */
    public static Vec3 collideBoundingBox(@Nullable Entity entity, Vec3 movement, AABB box, Level level,
            List<VoxelShape> shapes) {
        List<AABB> obstacles = new ArrayList<>();
        for (VoxelShape shape : shapes) obstacles.addAll(shape.toAabbs());
        AABB reach = box.expandTowards(movement);
        int x0 = Mth.floor(reach.minX - 1.0E-7) - 1;
        int x1 = Mth.floor(reach.maxX + 1.0E-7) + 1;
        int y0 = Mth.floor(reach.minY - 1.0E-7) - 1;
        int y1 = Mth.floor(reach.maxY + 1.0E-7) + 1;
        int z0 = Mth.floor(reach.minZ - 1.0E-7) - 1;
        int z1 = Mth.floor(reach.maxZ + 1.0E-7) + 1;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
                    if (shape.isEmpty()) continue;
                    for (AABB part : shape.toAabbs()) obstacles.add(part.move(x, y, z));
                }
            }
        }
        double dx = movement.x;
        double dy = movement.y;
        double dz = movement.z;
        AABB moving = box;
        if (dy != 0.0) {
            dy = clip(Direction.Axis.Y, moving, obstacles, dy);
            moving = moving.move(0.0, dy, 0.0);
        }
        boolean xFirst = Math.abs(dx) >= Math.abs(dz);
        if (xFirst && dx != 0.0) {
            dx = clip(Direction.Axis.X, moving, obstacles, dx);
            moving = moving.move(dx, 0.0, 0.0);
        }
        if (dz != 0.0) {
            dz = clip(Direction.Axis.Z, moving, obstacles, dz);
            moving = moving.move(0.0, 0.0, dz);
        }
        if (!xFirst && dx != 0.0) {
            dx = clip(Direction.Axis.X, moving, obstacles, dx);
        }
        return new Vec3(dx, dy, dz);
    }

    private static double clip(Direction.Axis axis, AABB moving, List<AABB> obstacles, double offset) {
        for (AABB o : obstacles) {
            if (Math.abs(offset) < 1.0E-7) return 0.0;
            boolean overlapX = axis == Direction.Axis.X || (moving.maxX > o.minX + 1.0E-7 && moving.minX < o.maxX - 1.0E-7);
            boolean overlapY = axis == Direction.Axis.Y || (moving.maxY > o.minY + 1.0E-7 && moving.minY < o.maxY - 1.0E-7);
            boolean overlapZ = axis == Direction.Axis.Z || (moving.maxZ > o.minZ + 1.0E-7 && moving.minZ < o.maxZ - 1.0E-7);
            if (!overlapX || !overlapY || !overlapZ) continue;
            double movingMin = moving.min(axis);
            double movingMax = moving.max(axis);
            if (offset > 0.0 && movingMax <= o.min(axis) + 1.0E-7) {
                offset = Math.min(offset, o.min(axis) - movingMax);
            } else if (offset < 0.0 && movingMin >= o.max(axis) - 1.0E-7) {
                offset = Math.max(offset, o.max(axis) - movingMin);
            }
        }
        return Math.abs(offset) < 1.0E-7 ? 0.0 : offset;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void resetFallDistance() {
        fallDistance = 0.0F;
    }

    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    protected void applyGravity() {
        double gravity = getGravity();
        if (gravity != 0.0) setDeltaMovement(getDeltaMovement().add(0.0, -gravity, 0.0));
    }

    // ------------------------------------------------------------------ ticking

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        setOldPosAndRot();
        wasTouchingWater = touchesWater();
        // Minecraft's base tick also handles portals, lava, freezing and putting out fire in water
        // or rain; this stub does only fire and falling out of the world.
        if (!level().isClientSide && remainingFireTicks > 0) {
            if (fireImmune()) {
                setRemainingFireTicks(Math.max(0, remainingFireTicks - 4));
            } else {
                if (remainingFireTicks % 20 == 0) hurt(damageSources().onFire(), 1.0F);
                setRemainingFireTicks(remainingFireTicks - 1);
            }
        }
        // The limit is fixed at -128, where Minecraft uses the level's lowest build height minus
        // 64.
        if (getY() < -128.0) onBelowWorld();
        tickCount++;
    }

    protected void onBelowWorld() {
        discard();
    }

    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        // Minecraft also has the vehicle place its rider after the tick; this stub leaves the
        // position as the tick left it.
        tick();
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty() || level().isClientSide) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getY(), getZ(), stack);
        item.setDefaultPickUpDelay();
        level().addFreshEntity(item);
        return item;
    }

    public boolean isEffectiveAi() {
        return !level().isClientSide;
    }

    // ------------------------------------------------------------------ life and removal

    public boolean isAlive() {
        return !isRemoved();
    }

    public final boolean isRemoved() {
        return removalReason != null;
    }

    @Nullable
    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public final void setRemoved(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (removalReason.shouldDestroy()) stopRiding();
        for (Entity passenger : List.copyOf(passengers)) passenger.stopRiding();
        if (level instanceof RemovalListener listener) listener.onEntityRemoved(this);
        onRemovedFromLevel();
    }

    /** The entity is in a level again (after a change of dimension). */
    public void unsetRemoved() {
        removalReason = null;
    }

    /** Implemented by a level that wants to hear of removals (the level forgets the entity). */
    public interface RemovalListener {
        void onEntityRemoved(Entity entity);
    }

    /** Called once the entity has been added to its level. */
    public void onAddedToLevel() {
    }

    /** Called when the entity leaves its level. */
    public void onRemovedFromLevel() {
    }

    public boolean shouldBeSaved() {
        return (removalReason == null || removalReason.shouldSave()) && !isPassenger();
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved()
                || invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)
                && !source.isCreativePlayer()
                || source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE) && fireImmune();
    }

    /** Plain entities take no damage. */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public boolean skipAttackInteraction(Entity attacker) {
        return false;
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks(Mth.floor(seconds * 20.0F));
    }

    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks) setRemainingFireTicks(ticks);
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    public boolean isOnFire() {
        // On the client Minecraft also counts the burning bit of the shared flags; this stub looks
        // only at the local fire ticks.
        return !fireImmune() && remainingFireTicks > 0;
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    public boolean canFreeze() {
        // Minecraft refuses entity types tagged as freeze immune; this stub lets every entity
        // freeze.
        return true;
    }

    public boolean isFullyFrozen() {
        return ticksFrozen >= getTicksRequiredToFreeze();
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    // ------------------------------------------------------------------ flags

    public boolean isSilent() {
        return silent;
    }

    /** On the client, the glowing bit of the shared flags; on the server, the glowing tag. */
    public boolean isCurrentlyGlowing() {
        if (level.isClientSide) return (entityData.get(DATA_SHARED_FLAGS_ID) & 1 << 6) != 0;
        return glowing;
    }

    public boolean isInvisible() {
        return invisible;
    }

    /**
     * Minecraft keeps invisibility in the shared flag byte so the client sees it; this stub only
     * sets a local field.
     */
    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    /**
     * Minecraft keeps sprinting in the shared flag byte; this stub only sets a local field, so
     * nothing is synced.
     */
    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean canCollideWith(Entity entity) {
        return entity.canBeCollidedWith() && !isPassengerOfSameVehicle(entity);
    }

    public boolean canBeHitByProjectile() {
        return isAlive() && isPickable();
    }

    public boolean isPushedByFluid(net.neoforged.neoforge.fluids.FluidType type) {
        return true;
    }

    /** Whether any block the box overlaps holds water. */
    private boolean touchesWater() {
        // Only source water matches Fluids.WATER, so flowing water does not count here, unlike
        // Minecraft's fluid height check; the entity is also never pushed by the current.
        AABB box = getBoundingBox().deflate(0.001);
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++) {
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++) {
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    if (level().getFluidState(new BlockPos(x, y, z)).is(net.minecraft.world.level.material.Fluids.WATER)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isInWater() {
        return wasTouchingWater;
    }

    public boolean isInWaterOrRain() {
        return isInWater() || isInRain();
    }

    /** Whether rain falls on the block the entity stands in or on the block at the top of its box. */
    public boolean isInRain() {
        BlockPos pos = blockPosition();
        return level().isRainingAt(pos)
                || level().isRainingAt(BlockPos.containing(pos.getX(), getBoundingBox().maxY, pos.getZ()));
    }

    public boolean isInLava() {
        // Minecraft checks the fluid height of lava around the box; this stub always says no.
        return false;
    }

    public boolean canUsePortal(boolean allowPassengers) {
        return !isPassenger() && isAlive();
    }

    // ------------------------------------------------------------------ riding

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) root = root.vehicle;
        return root;
    }

    public boolean isPassengerOfSameVehicle(Entity entity) {
        return getRootVehicle() == entity.getRootVehicle();
    }

    protected boolean canRide(Entity vehicle) {
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.passengers.remove(this);
        }
    }

    // ------------------------------------------------------------------ interaction, sound, tracking

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent()) {
            level().playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
        }
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    public boolean shouldRender(double x, double y, double z) {
        // Minecraft decides by the distance from the camera; this stub renders every entity.
        return true;
    }

    public boolean isControlledByLocalInstance() {
        return !level().isClientSide;
    }

    // ------------------------------------------------------------------ saving

    public boolean save(CompoundTag tag) {
        if (isRemoved() && !getRemovalReason().shouldSave()) return false;
        String id = getEncodeId();
        if (id == null) return false;
        tag.putString("id", id);
        saveWithoutId(tag);
        return true;
    }

    @Nullable
    public final String getEncodeId() {
        net.minecraft.resources.ResourceLocation key = EntityType.getKey(type);
        return type.canSerialize() && key != null ? key.toString() : null;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(getX()));
        pos.add(DoubleTag.valueOf(getY()));
        pos.add(DoubleTag.valueOf(getZ()));
        tag.put("Pos", pos);
        Vec3 motion = getDeltaMovement();
        ListTag motionTag = new ListTag();
        motionTag.add(DoubleTag.valueOf(motion.x));
        motionTag.add(DoubleTag.valueOf(motion.y));
        motionTag.add(DoubleTag.valueOf(motion.z));
        tag.put("Motion", motionTag);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(getYRot()));
        rotation.add(FloatTag.valueOf(getXRot()));
        tag.put("Rotation", rotation);
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", getUUID());
        // Minecraft writes the name as serialized component JSON; this stub writes only its plain
        // text, so styling is lost and load reads it back as a literal.
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (silent) tag.putBoolean("Silent", true);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (glowing) tag.putBoolean("Glowing", true);
        if (ticksFrozen > 0) tag.putInt("TicksFrozen", ticksFrozen);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        saveAttachments(tag);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", 6);
        ListTag motion = tag.getList("Motion", 6);
        ListTag rotation = tag.getList("Rotation", 5);
        if (motion.size() == 3) {
            setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        }
        if (pos.size() == 3) {
            double x = Mth.clamp(pos.getDouble(0), -3.0000512E7, 3.0000512E7);
            double y = Mth.clamp(pos.getDouble(1), -2.0E7, 2.0E7);
            double z = Mth.clamp(pos.getDouble(2), -3.0000512E7, 3.0000512E7);
            setPosRaw(x, y, z);
        }
        if (rotation.size() == 2) {
            setYRot(rotation.getFloat(0));
            setXRot(rotation.getFloat(1));
        }
        setOldPosAndRot();
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) setUUID(tag.getUUID("UUID"));
        if (tag.contains("CustomName")) customName = Component.literal(tag.getString("CustomName"));
        silent = tag.getBoolean("Silent");
        noGravity = tag.getBoolean("NoGravity");
        glowing = tag.getBoolean("Glowing");
        ticksFrozen = tag.getInt("TicksFrozen");
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData").copy();
        loadAttachments(tag);
        readAdditionalSaveData(tag);
        reapplyPosition();
    }

    /** Data attachments are written under "neoforge:attachments". */
    protected void saveAttachments(CompoundTag tag) {
        CompoundTag attachments = serializeAttachments(net.minecraft.core.RegistryAccess.fromRegistryOfRegistries(
                net.minecraft.core.registries.BuiltInRegistries.REGISTRY));
        if (attachments != null) tag.put(ATTACHMENTS_NBT_KEY, attachments);
    }

    protected void loadAttachments(CompoundTag tag) {
        if (tag.contains(ATTACHMENTS_NBT_KEY, 10)) {
            deserializeAttachments(net.minecraft.core.RegistryAccess.fromRegistryOfRegistries(
                    net.minecraft.core.registries.BuiltInRegistries.REGISTRY), tag.getCompound(ATTACHMENTS_NBT_KEY));
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY()
                + ", z=" + getZ() + "]";
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
