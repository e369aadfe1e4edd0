// Stand-in for Minecraft's MinecraftServer: holds the levels, ticks them, and runs queued tasks on the next tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final ConcurrentLinkedQueue<TickTask> pending = new ConcurrentLinkedQueue<>();
    private final RegistryAccess registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    private final PlayerList playerList = new PlayerList(this);
    private final ServerScoreboard scoreboard = new ServerScoreboard(this);
    private final net.minecraft.world.item.crafting.RecipeManager recipeManager = new net.minecraft.world.item.crafting.RecipeManager();
    private final net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager structureTemplates =
            new net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager();
    private final net.minecraft.world.level.StructureManager structureManager = new net.minecraft.world.level.StructureManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private int tickCount;

    public ServerScoreboard getScoreboard() {
        return scoreboard;
    }

    /** The loaded recipes (recipes are not modelled: none are loaded). */
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager getStructureManager() {
        return structureTemplates;
    }

    public net.minecraft.world.level.StructureManager structureManager() {
        return structureManager;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public long getWorldSeed() {
        return 0L;
    }

    /** Sets the difficulty of every level. */
    public void setDifficulty(net.minecraft.world.Difficulty difficulty, boolean forced) {
        for (ServerLevel level : getAllLevels()) level.setDifficulty(difficulty);
    }

    /** Adds a level the server ticks (the launcher builds its levels and adds them here). */
    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    /** The main level: the first one added. */
    public ServerLevel overworld() {
        return levels.isEmpty() ? null : levels.values().iterator().next();
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Queues the task; it runs at the start of the next server tick. */
    public void tell(TickTask task) {
        pending.add(task);
    }

    /** Stops the server: the levels are left, and NeoForge posts ServerStoppedEvent. */
    public void stopServer() {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStoppedEvent(this));
    }

    /** One server tick: the count advances, the tasks queued before it run, then every level ticks. */
    public void tickServer() {
        tickCount++;
        List<TickTask> due = new ArrayList<>();
        for (TickTask task; (task = pending.poll()) != null; ) due.add(task);
        for (TickTask task : due) task.run();
        for (ServerLevel level : getAllLevels()) level.tick(() -> true);
    }
}
