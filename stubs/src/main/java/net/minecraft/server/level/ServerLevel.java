// Stand-in for Minecraft's ServerLevel: the server's world, which ticks its entities and posts NeoForge's world events.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerLevel extends Level implements net.minecraft.world.level.WorldGenLevel {
    private final MinecraftServer server;
    private Difficulty difficulty = Difficulty.NORMAL;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public Difficulty getDifficulty() {
        return difficulty;
    }

    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final java.util.Set<Long> forcedChunks = new java.util.HashSet<>();

    @Override
    public net.minecraft.server.ServerScoreboard getScoreboard() {
        return server.getScoreboard();
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** The saved structure templates of the server. */
    public net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager getStructureManager() {
        return server.getStructureManager();
    }

    public net.minecraft.world.level.StructureManager structureManager() {
        return server.structureManager();
    }

    @Override
    public long getSeed() {
        return server.getWorldSeed();
    }

    /** Marks the chunk as forced to stay loaded; true when that changed it (every chunk is loaded here anyway). */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        long key = ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    /** Set by the server when its difficulty changes. */
    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    /** Sets the weather; only whether it rains is modelled (the durations and thunder are not). */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        setRaining(raining);
    }

    /**
     * One game tick: the in-process client's packets reach its player, game time advances by one, every entity ticks (between EntityTickEvent.Pre and
     * Post; a player also between PlayerTickEvent.Pre and Post; riders after their vehicle), then
     * LevelTickEvent.Post. Entities added meanwhile first tick on the next tick.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        NetworkRegistry.receiveFromClient(players());
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        gameTime++;
        for (Entity entity : entityList()) {
            // A rider ticks after its vehicle, below.
            if (entity.isRemoved() || entity.isPassenger()) continue;
            tickEntity(entity, false);
        }
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }

    /** Ticks one entity (a rider by its ride tick) between the tick events, then its riders. */
    private void tickEntity(Entity entity, boolean riding) {
        Player player = entity instanceof Player p ? p : null;
        if (player != null) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
        if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
            if (riding) {
                entity.rideTick();
            } else {
                entity.tick();
            }
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        if (player != null) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        for (Entity rider : List.copyOf(entity.getPassengers())) {
            if (!rider.isRemoved() && rider.getVehicle() == entity) tickEntity(rider, true);
        }
    }

    /** A removed entity leaves the world at once, posting EntityLeaveLevelEvent; its watchers stop seeing it. */
    @Override
    public void onEntityRemoved(Entity entity) {
        if (!forgetEntity(entity)) return;
        for (ServerPlayer player : players()) {
            if (player != entity) entity.stopSeenByPlayer(player);
        }
        if (entity instanceof ServerPlayer player) {
            for (Entity other : entityList()) {
                if (!other.isRemoved()) other.stopSeenByPlayer(player);
            }
        }
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    /** The player starts tracking the entity: the entity is told, then StartTracking is posted. */
    private void startTracking(ServerPlayer player, Entity entity) {
        entity.startSeenByPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
    }

    /** Adds the entity unless a listener of EntityJoinLevelEvent cancels it or it is here already. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entityByUuid(entity.getUUID()) != null) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        if (!super.addFreshEntity(entity)) return false;
        // No view distance is modelled: each player in a level tracks every other entity in it.
        for (ServerPlayer player : players()) {
            if (player != entity) startTracking(player, entity);
        }
        if (entity instanceof ServerPlayer player) {
            for (Entity other : entityList()) {
                if (other != player && !other.isRemoved()) startTracking(player, other);
            }
        }
        return true;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        return entityByUuid(uuid);
    }

    public Iterable<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (!entity.isRemoved()) all.add(entity);
        }
        return all;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (entity instanceof ServerPlayer player) players.add(player);
        }
        return players;
    }

    /**
     * Sends particles to the players in this world: the options go through their type's codec, and an
     * in-process client spawns them. Returns how many players it was sent to.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        net.minecraft.network.codec.StreamCodec codec = options.getType().streamCodec();
        net.minecraft.network.RegistryFriendlyByteBuf buffer = new net.minecraft.network.RegistryFriendlyByteBuf(
                io.netty.buffer.Unpooled.buffer(), registryAccess());
        ParticleOptions sent;
        try {
            codec.encode(buffer, options);
            sent = (ParticleOptions) codec.decode(buffer);
        } finally {
            buffer.release();
        }
        List<ServerPlayer> players = players();
        net.neoforged.neoforge.network.registration.NetworkRegistry.sendVanilla(players, () ->
                net.minecraft.client.multiplayer.ClientPacketListener.handleParticleEvent(sent, x, y, z, count, dx, dy, dz, speed));
        return players.size();
    }
}
