// Stand-in for Minecraft's ClientLevel: the world as the client sees it (a client-side Level without a server); its entities tick on the client side.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ClientLevel extends Level {
    private final Difficulty difficulty;

    /** A client world of the dimension, at the difficulty the server announced. */
    public ClientLevel(ResourceKey<Level> dimension, Difficulty difficulty) {
        super(dimension, true);
        this.difficulty = difficulty;
    }

    @Override
    public MinecraftServer getServer() {
        return null;
    }

    @Override
    public Difficulty getDifficulty() {
        return difficulty;
    }

    /** An entity the server announced joins the client world, unless a listener of EntityJoinLevelEvent cancels it. */
    public void addEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return;
        super.addFreshEntity(entity);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        addEntity(entity);
        return getEntity(entity.getId()) == entity;
    }

    /** A removed entity leaves the world at once, posting EntityLeaveLevelEvent. */
    @Override
    public void onEntityRemoved(Entity entity) {
        if (forgetEntity(entity)) NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    /** The game time follows the server's clock; the client advances it by one each tick. */
    public void tick() {
        gameTime++;
    }

    /** Each entity ticks on the client side, between EntityTickEvent.Pre and Post. */
    public void tickEntities() {
        for (Entity entity : List.copyOf(entityList())) {
            if (entity.isRemoved() || entity.isPassenger()) continue;
            if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
                entity.tick();
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            }
        }
    }

    public Iterable<Entity> entitiesForRendering() {
        List<Entity> all = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (!entity.isRemoved()) all.add(entity);
        }
        return all;
    }

    /** How bright a face of the direction is drawn. */
    public float getShade(Direction direction, boolean shade) {
        if (!shade) return 1.0F;
        return switch (direction) {
            case DOWN -> 0.5F;
            case UP -> 1.0F;
            case NORTH, SOUTH -> 0.8F;
            case WEST, EAST -> 0.6F;
        };
    }

    @Override
    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft.getInstance().particleEngine.createParticle(options, x, y, z, dx, dy, dz);
    }
}
