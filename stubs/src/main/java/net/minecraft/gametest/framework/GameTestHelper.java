// Stand-in for Minecraft's GameTestHelper: what a game test calls — its level, positions relative to its place, spawning, blocks, timing and asserts.
package net.minecraft.gametest.framework;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GameTestHelper {
    private final GameTestInfo testInfo;

    public GameTestHelper(GameTestInfo testInfo) {
        this.testInfo = testInfo;
    }

    public ServerLevel getLevel() {
        return testInfo.getLevel();
    }

    /**
     * This only adds the test's origin, and absoluteVec does the same; the game also turns the
     * result about that origin by the test's rotation, so a rotated test places things differently
     * here.
     */
    public BlockPos absolutePos(BlockPos relative) {
        return testInfo.getStructureBlockPos().offset(relative.getX(), relative.getY(), relative.getZ());
    }

    public Vec3 absoluteVec(Vec3 relative) {
        return Vec3.atLowerCornerOf(testInfo.getStructureBlockPos()).add(relative);
    }

    public Vec3 relativeVec(Vec3 absolute) {
        return absolute.subtract(Vec3.atLowerCornerOf(testInfo.getStructureBlockPos()));
    }

    public AABB getBounds() {
        return testInfo.getStructureBounds();
    }

    /** Spawns the entity at the relative position; a mob is made persistent. */
    public <E extends Entity> E spawn(EntityType<E> type, Vec3 relative) {
        Vec3 at = absoluteVec(relative);
        E entity = type.create(getLevel());
        if (entity == null) throw new GameTestAssertException("Failed to create entity " + type);
        if (entity instanceof Mob mob) mob.setPersistenceRequired();
        entity.moveTo(at.x, at.y, at.z, entity.getYRot(), entity.getXRot());
        getLevel().addFreshEntity(entity);
        return entity;
    }

    public <E extends Entity> E spawn(EntityType<E> type, BlockPos relative) {
        return spawn(type, Vec3.atBottomCenterOf(relative));
    }

    public <E extends Entity> E spawn(EntityType<E> type, int x, int y, int z) {
        return spawn(type, new BlockPos(x, y, z));
    }

    /** A player that is not added to the level, in the given game mode. */
    public Player makeMockPlayer(GameType gameType) {
        // Unlike the game's mock player, which also reports itself as a local player, this one
        // keeps the default isLocalPlayer.
        return new Player(getLevel(), BlockPos.ZERO, 0.0F, new GameProfile(UUID.randomUUID(), "test-mock-player")) {
            @Override
            public boolean isSpectator() {
                return gameType == GameType.SPECTATOR;
            }

            @Override
            public boolean isCreative() {
                return gameType.isCreative();
            }
        };
    }

    public void setBlock(BlockPos relative, BlockState state) {
        getLevel().setBlock(absolutePos(relative), state, 3);
    }

    public void setBlock(BlockPos relative, Block block) {
        setBlock(relative, block.defaultBlockState());
    }

    public void setBlock(int x, int y, int z, Block block) {
        setBlock(new BlockPos(x, y, z), block);
    }

    public long getTick() {
        return testInfo.getTick();
    }

    public void runAfterDelay(long delay, Runnable task) {
        testInfo.setRunAtTickTime(testInfo.getTick() + delay, task);
    }

    /** Runs the task on every tick from now until the timeout. */
    public void onEachTick(Runnable task) {
        for (long tick = testInfo.getTick(); tick < testInfo.getTimeoutTicks(); tick++) testInfo.setRunAtTickTime(tick, task);
    }

    public GameTestSequence startSequence() {
        GameTestSequence sequence = new GameTestSequence(testInfo);
        testInfo.sequences.add(sequence);
        return sequence;
    }

    /** Succeeds on the first tick the criterion passes. */
    public void succeedWhen(Runnable criterion) {
        startSequence().thenWaitUntil(criterion).thenSucceed();
    }

    public void succeed() {
        testInfo.succeed();
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }
}
