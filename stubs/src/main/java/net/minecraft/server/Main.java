// Stand-in for Minecraft's dedicated server entry point: loads the mods on the server side, builds a level, ticks it and prints what the mods registered.
package net.minecraft.server;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;

public final class Main {
    /** Arguments: the number of ticks to run (20 by default). */
    public static void main(String[] args) {
        for (ModContainer mod : ModLoader.load(Dist.DEDICATED_SERVER)) System.out.println("loaded mod " + mod.getModId());
        MinecraftServer server = new MinecraftServer();
        server.addLevel(new ServerLevel(server, Level.OVERWORLD));
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 20;
        for (int i = 0; i < ticks; i++) server.tickServer();
        System.out.println("ticked " + server.getTickCount() + " ticks, game time " + server.overworld().getGameTime());
        for (ModContainer mod : ModLoader.getMods()) {
            for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
                long count = registry.keySet().stream().filter(id -> id.getNamespace().equals(mod.getModId())).count();
                if (count > 0) System.out.println(mod.getModId() + " " + registry.key().location() + ": " + count);
            }
        }
    }

    private Main() {
    }
}
