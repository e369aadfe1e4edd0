// Stand-in for NeoForge's mod loader: finds mods by their mods.toml, constructs them, fills the registries and posts the setup events.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static final List<String> SCANNED = new ArrayList<>();

    /** Loads every mod on the classpath once for the given side; later calls return the same mods. */
    public static synchronized List<ModContainer> load(Dist dist) {
        if (!MODS.isEmpty()) return MODS;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Set<String> files = new TreeSet<>();
        try {
            Enumeration<URL> tomls = loader.getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                URL toml = tomls.nextElement();
                List<String> beside = filesBeside(toml);
                files.addAll(beside);
                List<String> classes = beside.stream().filter(name -> name.endsWith(".class") && !name.contains("-"))
                        .map(name -> name.substring(0, name.length() - 6).replace('/', '.')).toList();
                SCANNED.addAll(classes);
                for (String modId : modIds(toml)) construct(modId, classes, loader, dist);
            }
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
        // As Minecraft's bootstrap does, the vanilla blocks, items and entity types are in their registries first.
        for (Class<?> vanilla : List.of(Blocks.class, Items.class, EntityType.class)) {
            try {
                Class.forName(vanilla.getName(), true, vanilla.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Every registry, vanilla and the mods' own, is filled through RegisterEvent on each mod bus.
        for (Registry<?> registry : BuiltInRegistries.REGISTRY.stream().toList())
            post(new RegisterEvent(registry));
        TagLoader.loadAll(loader, files);

        Map<EntityType<? extends LivingEntity>, AttributeSupplier> tables = new LinkedHashMap<>();
        post(new EntityAttributeCreationEvent(tables));
        tables.forEach(DefaultAttributes::put);
        Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> builders = new LinkedHashMap<>();
        for (EntityType<? extends LivingEntity> type : DefaultAttributes.vanillaTypes())
            builders.put(type, new AttributeSupplier.Builder(DefaultAttributes.getSupplier(type)));
        tables.forEach((type, table) -> builders.put(type, new AttributeSupplier.Builder(table)));
        post(new EntityAttributeModificationEvent(builders));
        builders.forEach((type, builder) -> DefaultAttributes.put(type, builder.build()));

        post(new RegisterPayloadHandlersEvent());
        ConcurrentLinkedQueue<Runnable> work = new ConcurrentLinkedQueue<>();
        // Common setup handlers run here one mod bus after another on this thread, where NeoForge
        // dispatches them in parallel. Work passed to enqueueWork only lands in this queue, and
        // the loop below runs it in order once every handler is done.
        post(new FMLCommonSetupEvent(work::add));
        work.add(net.neoforged.neoforge.common.DeferredSpawnEggItem::registerEggs);
        for (Runnable task; (task = work.poll()) != null; ) task.run();
        // On the client, the client's registration events, resources and client setup follow.
        if (dist == Dist.CLIENT) net.minecraft.client.Minecraft.getInstance().loadClient(ModLoader::post);
        return MODS;
    }

    public static List<ModContainer> getMods() {
        return MODS;
    }

    /** The scan data: the loaded mods' classes that carry the annotation (as NeoForge's annotation scan finds them). */
    public static List<Class<?>> annotatedClasses(Class<? extends java.lang.annotation.Annotation> annotation) {
        List<Class<?>> found = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (String name : SCANNED) {
            try {
                Class<?> type = Class.forName(name, false, loader);
                if (type.isAnnotationPresent(annotation)) found.add(type);
            } catch (ClassNotFoundException | LinkageError e) {
                // a class that cannot be loaded on this side carries nothing to run
            }
        }
        return found;
    }

    private static void post(Event event) {
        for (ModContainer mod : MODS) mod.getEventBus().post(event);
    }

    private static void construct(String modId, List<String> classes, ClassLoader loader, Dist dist)
            throws ReflectiveOperationException {
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId, modBus);
        MODS.add(container);
        Map<Class<?>, Object> args = new HashMap<>(Map.of(IEventBus.class, modBus, ModContainer.class, container, Dist.class, dist));
        for (String name : classes) {
            Class<?> type = Class.forName(name, false, loader);
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId) && Arrays.asList(mod.dist()).contains(dist)) {
                // The first public constructor is taken, where NeoForge requires exactly one and
                // throws on an unsupported parameter type. Here a parameter of any type other than
                // IEventBus, ModContainer or Dist gets null.
                Constructor<?> constructor = type.getConstructors()[0];
                constructor.newInstance(Arrays.stream(constructor.getParameterTypes()).map(args::get).toArray());
            }
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            // A subscriber joins a bus only when its modid equals this mod's id, so one left at
            // the default empty modid is never registered here. NeoForge instead uses the id of
            // the mod whose files hold the class.
            if (subscriber != null && subscriber.modid().equals(modId) && Arrays.asList(subscriber.value()).contains(dist))
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
        }
    }

    /** The mod ids of a mods.toml: the modId keys of its [[mods]] tables. */
    private static List<String> modIds(URL toml) throws IOException {
        List<String> ids = new ArrayList<>();
        String table = "";
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                line = line.strip();
                if (line.startsWith("[")) table = line;
                else if (table.equals("[[mods]]") && line.matches("modId\\s*=\\s*\"[^\"]+\""))
                    ids.add(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
            }
        }
        return ids;
    }

    /** The files of the classpath root (folder or jar) that holds the mods.toml. */
    private static List<String> filesBeside(URL toml) throws IOException, URISyntaxException {
        Stream<String> files;
        if (toml.getProtocol().equals("jar")) {
            JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile();
            files = jar.stream().map(entry -> entry.getName());
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> walk = Files.walk(root)) {
                files = walk.map(path -> root.relativize(path).toString().replace('\\', '/')).toList().stream();
            }
        }
        return files.sorted().toList();
    }

    private ModLoader() {
    }
}
