// Stand-in for Minecraft's Level: a world holding block states (air by default) and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements LevelReader, Entity.RemovalListener {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;
    private boolean raining;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    public RandomSource getRandom() {
        return random;
    }

    /** The registries this world sees: its server's; a world without a server sees the built-in ones. */
    public RegistryAccess registryAccess() {
        MinecraftServer server = getServer();
        return server != null ? server.registryAccess() : RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    /** The server running this world; a client world has none. */
    @Nullable
    public abstract MinecraftServer getServer();

    public abstract Difficulty getDifficulty();

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(getDifficulty());
    }

    private final net.minecraft.world.scores.Scoreboard scoreboard = new net.minecraft.world.scores.Scoreboard();
    private final Map<BlockPos, net.minecraft.world.level.block.entity.BlockEntity> blockEntities = new HashMap<>();

    public net.minecraft.world.scores.Scoreboard getScoreboard() {
        return scoreboard;
    }

    /** The server's recipes; a world without a server has none. */
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        MinecraftServer server = getServer();
        return server != null ? server.getRecipeManager() : new net.minecraft.world.item.crafting.RecipeManager();
    }

    /** Every chunk is loaded and ticks entities (chunk loading is not modelled). */
    public boolean isPositionEntityTicking(BlockPos pos) {
        return true;
    }

    public net.minecraft.world.level.chunk.LevelChunk getChunk(int chunkX, int chunkZ) {
        return new net.minecraft.world.level.chunk.LevelChunk(this, new ChunkPos(chunkX, chunkZ));
    }

    /** The height of the column: one above its highest non-air block, or the bottom of the world. */
    public int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        int top = getMinBuildHeight();
        for (BlockPos pos : blocks.keySet()) {
            if (pos.getX() == x && pos.getZ() == z && pos.getY() + 1 > top) top = pos.getY() + 1;
        }
        return top;
    }

    @Nullable
    public net.minecraft.world.level.block.entity.BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    // ---------------------------------------------------------------- blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Sets the block state; true when it changed. Neighbour updates are not modelled, so flags do not matter. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (old.getBlock() != state.getBlock()) blockEntities.remove(pos);
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos.immutable(), state);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /** Tells the neighbours of pos that it changed; neighbour reactions are not modelled. */
    public void blockUpdated(BlockPos pos, Block block) {
    }

    /** A world event (sound and particles, such as a block breaking); effects are not modelled. */
    public void levelEvent(int type, BlockPos pos, int data) {
    }

    /** Sounds are not modelled. */
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
    }

    /** Sounds are not modelled. */
    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound,
                          SoundSource source, float volume, float pitch) {
    }

    /** Sends an entity event (a hurt flash, death smoke) to the clients; no client mirrors a world here, so none reacts. */
    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    /** The whole world is loaded. */
    /** Spawns a particle for the viewers of this world: nothing on the server. */
    public void addParticle(net.minecraft.core.particles.ParticleOptions options, double x, double y, double z,
                            double dx, double dy, double dz) {
    }

    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    public boolean isRaining() {
        return raining;
    }

    protected void setRaining(boolean raining) {
        this.raining = raining;
    }

    /** Whether rain falls on pos: it rains and nothing solid or liquid stands at pos or anywhere above it. */
    public boolean isRainingAt(BlockPos pos) {
        if (!raining) return false;
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos other = entry.getKey();
            if (other.getX() != pos.getX() || other.getZ() != pos.getZ() || other.getY() < pos.getY()) continue;
            BlockState state = entry.getValue();
            if (!state.getCollisionShape(this, other).isEmpty() || !state.getFluidState().isEmpty()) return false;
        }
        return true;
    }

    /** Whether no block's collision shape overlaps the box. */
    public boolean noCollision(AABB box) {
        int x0 = Mth.floor(box.minX), y0 = Mth.floor(box.minY), z0 = Mth.floor(box.minZ);
        int x1 = Mth.floor(box.maxX), y1 = Mth.floor(box.maxY), z1 = Mth.floor(box.maxZ);
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos pos = entry.getKey();
            if (pos.getX() < x0 || pos.getX() > x1 || pos.getY() < y0 || pos.getY() > y1
                    || pos.getZ() < z0 || pos.getZ() > z1) {
                continue;
            }
            for (AABB part : entry.getValue().getCollisionShape(this, pos).toAabbs()) {
                if (part.move(pos.getX(), pos.getY(), pos.getZ()).intersects(box)) return false;
            }
        }
        return true;
    }

    /**
     * A block raycast: the first block shape (as the context picks it) that the segment meets, walking
     * the cells along the segment in order; a miss when there is none.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        Direction away = Direction.getNearest(delta.x, delta.y, delta.z);
        if (delta.lengthSqr() < 1.0E-14) {
            return BlockHitResult.miss(to, away.getOpposite(), BlockPos.containing(to));
        }
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int endX = Mth.floor(to.x), endY = Mth.floor(to.y), endZ = Mth.floor(to.z);
        int stepX = (int) Math.signum(delta.x), stepY = (int) Math.signum(delta.y), stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : 1 / Math.abs(delta.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : 1 / Math.abs(delta.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : 1 / Math.abs(delta.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        boolean first = true;
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            if (!state.isAir()) {
                VoxelShape shape = context.getBlockShape(state, this, pos);
                if (!shape.isEmpty()) {
                    if (first && inside(shape, pos, from)) {
                        return new BlockHitResult(from, away.getOpposite(), pos, true);
                    }
                    BlockHitResult hit = shape.clip(from, to, pos);
                    if (hit != null) return hit;
                }
            }
            first = false;
            if (x == endX && y == endY && z == endZ) break;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                if (tMaxX > 1) break;
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY <= tMaxZ) {
                if (tMaxY > 1) break;
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                if (tMaxZ > 1) break;
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        return BlockHitResult.miss(to, away.getOpposite(), BlockPos.containing(to));
    }

    private static boolean inside(VoxelShape shape, BlockPos pos, Vec3 point) {
        for (AABB part : shape.toAabbs()) {
            AABB box = part.move(pos.getX(), pos.getY(), pos.getZ());
            if (point.x > box.minX && point.x < box.maxX && point.y > box.minY && point.y < box.maxY
                    && point.z > box.minZ && point.z < box.maxZ) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- entities

    /** Adds an entity to this world; false when one with the same UUID is already here. */
    public boolean addFreshEntity(Entity entity) {
        if (entitiesByUuid.containsKey(entity.getUUID())) return false;
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        entity.onAddedToLevel();
        return true;
    }

    /** A removed entity leaves this world's lists. */
    @Override
    public void onEntityRemoved(Entity entity) {
        forgetEntity(entity);
    }

    /** Takes the entity out of this world's lists; true when it was here. */
    protected boolean forgetEntity(Entity entity) {
        if (entitiesById.get(entity.getId()) != entity) return false;
        entitiesById.remove(entity.getId());
        entitiesByUuid.remove(entity.getUUID());
        return true;
    }

    /** The entities held now, in the order they were added (a copy, safe to change the world while walking it). */
    protected List<Entity> entityList() {
        return new ArrayList<>(entitiesById.values());
    }

    @Nullable
    public Player getPlayerByUUID(UUID id) {
        for (Entity entity : entityList()) {
            if (entity instanceof Player player && player.getUUID().equals(id)) return player;
        }
        return null;
    }

    public Entity getEntity(int id) {
        Entity entity = entitiesById.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    @Nullable
    protected Entity entityByUuid(UUID uuid) {
        Entity entity = entitiesByUuid.get(uuid);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    /** The living (not removed) entities of the class whose bounding box meets the box and which pass the test. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> result = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) {
                T typed = type.cast(entity);
                if (test.test(typed)) result.add(typed);
            }
        }
        return result;
    }

    /** The entities other than except whose bounding box meets the box and which pass the test. */
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> test) {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box)
                    && test.test(entity)) {
                result.add(entity);
            }
        }
        return result;
    }
}
