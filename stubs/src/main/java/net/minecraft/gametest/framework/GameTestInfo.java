// Stand-in for Minecraft's GameTestInfo: one running test — its place, tasks by tick, sequences, timeout and outcome.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

public class GameTestInfo {
    private final String name;
    private final ServerLevel level;
    private final BlockPos origin;
    private final AABB bounds;
    private final int timeoutTicks;
    private final Consumer<GameTestHelper> function;
    private final List<Object[]> tasks = new ArrayList<>();
    final List<GameTestSequence> sequences = new ArrayList<>();
    private long startTick = -1;
    private long tickCount;
    private boolean started;
    private boolean done;
    private Throwable error;

    public GameTestInfo(String name, ServerLevel level, BlockPos origin, AABB bounds, int timeoutTicks,
                        Consumer<GameTestHelper> function) {
        this.name = name;
        this.level = level;
        this.origin = origin;
        this.bounds = bounds;
        this.timeoutTicks = timeoutTicks;
        this.function = function;
    }

    public String getTestName() {
        return name;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos getStructureBlockPos() {
        return origin;
    }

    public AABB getStructureBounds() {
        return bounds;
    }

    public long getTick() {
        return tickCount;
    }

    public int getTimeoutTicks() {
        return timeoutTicks;
    }

    /** The test starts on the next tick of its level (no setup ticks). */
    public void startExecution() {
        startTick = level.getGameTime() + 1;
    }

    public void setRunAtTickTime(long tick, Runnable task) {
        tasks.add(new Object[]{tick, task});
    }

    /** Called after each level tick: runs the test function at its first tick, then the due tasks and the sequences. */
    public void tick() {
        if (done || startTick < 0) return;
        tickCount = level.getGameTime() - startTick;
        if (tickCount < 0) return;
        if (!started) {
            started = true;
            try {
                function.accept(new GameTestHelper(this));
            } catch (Throwable e) {
                fail(e);
            }
        }
        for (boolean ran = true; ran && !done; ) {
            ran = false;
            for (Object[] task : List.copyOf(tasks)) {
                if (done) break;
                if ((long) task[0] > tickCount) continue;
                tasks.remove(task);
                ran = true;
                try {
                    ((Runnable) task[1]).run();
                } catch (Throwable e) {
                    fail(e);
                }
            }
        }
        if (done) return;
        boolean last = tickCount > timeoutTicks;
        for (GameTestSequence sequence : List.copyOf(sequences)) {
            try {
                sequence.tick(last);
            } catch (Throwable e) {
                fail(e);
            }
        }
        // The timeout is a GameTestAssertException here, where the game throws a
        // GameTestTimeoutException.
        if (last && !done) fail(new GameTestAssertException("Didn't succeed or fail within " + timeoutTicks + " ticks"));
    }

    /**
     * This only marks the test done; the game's succeed also discards the entities other than
     * players within the test's bounds.
     */
    public void succeed() {
        if (error == null) done = true;
    }

    public void fail(Throwable e) {
        if (done) return;
        error = e;
        done = true;
    }

    public boolean isDone() {
        return done;
    }

    public boolean hasSucceeded() {
        return done && error == null;
    }

    public Throwable getError() {
        return error;
    }
}
