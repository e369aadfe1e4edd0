// Stand-in for the spell mod's MinecraftInstanceHelper: the client's player when a client runs, else null.
package io.redspace.ironsspellbooks.util;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public final class MinecraftInstanceHelper {
    @Nullable
    public static Player getPlayer() {
        return Minecraft.getInstance().player;
    }

    private MinecraftInstanceHelper() {
    }
}
