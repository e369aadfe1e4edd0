// Stand-in for the spell mod's BossbarManager: which boss bars (by id) are drawn with a custom sprite (drawing is not modelled).
package io.redspace.ironsspellbooks.api.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public final class BossbarManager {
    private static final Map<UUID, BossbarSprite> TRACKED = new ConcurrentHashMap<>();

    /** A boss bar sprite: its texture, size, the space around the bar, and how far it is raised. */
    public record BossbarSprite(ResourceLocation texture, int width, int height, int buffer, int lift) {
    }

    public static void startTracking(UUID bossbar, BossbarSprite sprite) {
        TRACKED.put(bossbar, sprite);
    }

    public static void stopTracking(UUID bossbar) {
        TRACKED.remove(bossbar);
    }

    /** The sprite the bar is drawn with, or null for the plain bar. */
    @Nullable
    public static BossbarSprite getSprite(UUID bossbar) {
        return TRACKED.get(bossbar);
    }

    private BossbarManager() {
    }
}
