package dev.torlania;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/** Loads the mod as the server start does (once per run) and builds a fresh level to test in. */
public final class Host {
    public static ServerLevel level() {
        ModLoader.load(Dist.DEDICATED_SERVER);
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = new ServerLevel(server, Level.OVERWORLD);
        server.addLevel(level);
        return level;
    }

    /** A still, floating husk with 1000 health and no armour at (x, 2, z). */
    public static Husk husk(ServerLevel level, double x, double z) {
        Husk husk = EntityType.HUSK.create(level);
        husk.setPos(x, 2, z);
        husk.setNoAi(true);
        husk.setNoGravity(true);
        husk.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        husk.getAttribute(Attributes.ARMOR).setBaseValue(0);
        husk.setHealth(1000);
        level.addFreshEntity(husk);
        return husk;
    }

    private Host() {
    }
}
