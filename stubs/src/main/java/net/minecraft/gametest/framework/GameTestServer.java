// Stand-in for Minecraft's GameTestServer: loads the mods on the server side, runs their registered game tests (all, or those named) on a flat stone floor and prints the results.
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.gametest.GameTestHolder;

public final class GameTestServer {
    /** Where each test stands; its template's floor is stone at relative y 1, with air above. */
    private static final BlockPos ORIGIN = new BlockPos(0, 64, 0);
    /** How far apart the tests of a batch stand. */
    private static final int SPACING = 256;
    /** The game's test world is flat: its ground goes on this far past each template's floor. */
    private static final int GROUND = 24;
    /** Template sizes (x, y, z); the templates themselves are not written, so each is a plain stone floor. */
    private static final Map<String, int[]> TEMPLATES = Map.of("empty", new int[]{8, 6, 8}, "runway", new int[]{18, 6, 8},
            "arena", new int[]{20, 9, 20});

    /** Arguments: test names (class.method in lower case, a method name or a class name); none runs every test. */
    public static void main(String[] args) {
        Map<String, String> results = run(args);
        long failed = results.values().stream().filter(r -> r != null).count();
        System.out.println((results.size() - failed) + " passed, " + failed + " failed");
    }

    /** Runs the matching tests batch by batch and returns each test's failure message (null when it passed). */
    public static Map<String, String> run(String... names) {
        ModLoader.load(Dist.DEDICATED_SERVER);
        Map<String, List<Method>> batches = new LinkedHashMap<>();
        List<Method> hooks = new ArrayList<>();
        for (Class<?> holder : ModLoader.annotatedClasses(GameTestHolder.class)) {
            for (Method method : holder.getDeclaredMethods()) {
                GameTest test = method.getAnnotation(GameTest.class);
                if (test != null && matches(method, names)) batches.computeIfAbsent(test.batch(), b -> new ArrayList<>()).add(method);
                if (method.isAnnotationPresent(BeforeBatch.class) || method.isAnnotationPresent(AfterBatch.class)) hooks.add(method);
            }
        }
        Map<String, String> results = new LinkedHashMap<>();
        for (Map.Entry<String, List<Method>> batch : batches.entrySet()) {
            batch.getValue().sort(Comparator.comparing(GameTestServer::name));
            MinecraftServer server = new MinecraftServer();
            ServerLevel level = new ServerLevel(server, Level.OVERWORLD);
            server.addLevel(level);
            hook(hooks, BeforeBatch.class, batch.getKey(), level);
            for (int i = 0; i < batch.getValue().size(); i++) {
                Method method = batch.getValue().get(i);
                GameTest test = method.getAnnotation(GameTest.class);
                // The batch shares one level, as in the game; each test stands on its own floor, far from the others.
                BlockPos origin = ORIGIN.offset(SPACING * i, 0, 0);
                int[] size = TEMPLATES.getOrDefault(test.template(), TEMPLATES.get("empty"));
                for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-GROUND, 1, -GROUND), origin.offset(size[0] - 1 + GROUND, 1, size[2] - 1 + GROUND)))
                    level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
                GameTestInfo info = new GameTestInfo(name(method), level, origin,
                        new AABB(origin.getX(), origin.getY(), origin.getZ(), origin.getX() + size[0], origin.getY() + size[1], origin.getZ() + size[2]),
                        test.timeoutTicks(), helper -> invoke(method, helper));
                info.startExecution();
                for (int tick = 0; !info.isDone() && tick <= test.timeoutTicks() + 2; tick++) {
                    server.tickServer();
                    info.tick();
                }
                Throwable error = info.getError();
                String outcome = info.hasSucceeded() ? null : error == null ? "did not finish" : String.valueOf(error.getMessage() != null ? error.getMessage() : error);
                results.put(info.getTestName(), outcome);
                System.out.println((outcome == null ? "PASS " : "FAIL ") + info.getTestName() + (outcome == null ? " (" + info.getTick() + " ticks)" : ": " + outcome));
            }
            hook(hooks, AfterBatch.class, batch.getKey(), level);
            server.stopServer();
        }
        return results;
    }

    private static String name(Method method) {
        return (method.getDeclaringClass().getSimpleName() + "." + method.getName()).toLowerCase(Locale.ROOT);
    }

    private static boolean matches(Method method, String... names) {
        if (names.length == 0) return true;
        for (String name : names) {
            if (name.equalsIgnoreCase(name(method)) || name.equalsIgnoreCase(method.getName())
                    || name.equalsIgnoreCase(method.getDeclaringClass().getSimpleName())) return true;
        }
        return false;
    }

    private static void hook(List<Method> hooks, Class<? extends java.lang.annotation.Annotation> kind, String batch, ServerLevel level) {
        for (Method hook : hooks) {
            Object mark = hook.getAnnotation(kind);
            String of = mark instanceof BeforeBatch before ? before.batch() : mark instanceof AfterBatch after ? after.batch() : null;
            if (batch.equals(of)) invoke(hook, level);
        }
    }

    private static void invoke(Method method, Object argument) {
        try {
            method.setAccessible(true);
            method.invoke(null, argument);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) throw runtime;
            if (e.getCause() instanceof Error error) throw error;
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private GameTestServer() {
    }
}
