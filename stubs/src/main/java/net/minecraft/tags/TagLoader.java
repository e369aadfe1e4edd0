// Stand-in for Minecraft's TagLoader: reads the tag files of the data folders on the classpath and binds them to the registries.
package net.minecraft.tags;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Reads every classpath copy of each named tag file, merging their values or clearing them where a
 * copy sets replace, then resolves '#' references and binds the resulting holders to each built-in
 * registry.
 */
public final class TagLoader {
    /**
     * Binds every registry's tags from the files named (paths such as data/minecraft/tags/item/dyeable.json);
     * the copies of one file on the whole classpath merge, unless a copy says "replace".
     */
    public static void loadAll(ClassLoader loader, Collection<String> files) {
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) bind((MappedRegistry<?>) registry, loader, files);
    }

    private static <T> void bind(MappedRegistry<T> registry, ClassLoader loader, Collection<String> files) {
        ResourceLocation key = registry.key().location();
        String folder = "tags/" + (key.getNamespace().equals("minecraft") ? "" : key.getNamespace() + "/") + key.getPath() + "/";
        Map<ResourceLocation, List<String>> raw = new LinkedHashMap<>();
        for (String file : files) {
            if (!file.startsWith("data/") || !file.endsWith(".json") || file.indexOf('/', 5) < 0) continue;
            int slash = file.indexOf('/', 5);
            String rest = file.substring(slash + 1);
            if (!rest.startsWith(folder)) continue;
            List<String> values = raw.computeIfAbsent(ResourceLocation.fromNamespaceAndPath(file.substring(5, slash),
                    rest.substring(folder.length(), rest.length() - 5)), tag -> new ArrayList<>());
            try {
                for (URL url : Collections.list(loader.getResources(file))) {
                    try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                        if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
                        for (JsonElement value : json.getAsJsonArray("values"))
                            values.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        Map<TagKey<T>, List<Holder<T>>> tags = new HashMap<>();
        for (ResourceLocation tag : raw.keySet())
            tags.put(TagKey.create(registry.key(), tag), members(registry, raw, tag, new java.util.HashSet<>()));
        registry.bindTags(tags);
    }

    /** The entries of a tag, those of the tags it names with '#' included; missing entries are skipped. */
    private static <T> List<Holder<T>> members(Registry<T> registry, Map<ResourceLocation, List<String>> raw,
                                               ResourceLocation tag, Set<ResourceLocation> seen) {
        List<Holder<T>> members = new ArrayList<>();
        if (!seen.add(tag)) return members;
        for (String value : raw.getOrDefault(tag, List.of())) {
            if (value.startsWith("#")) members.addAll(members(registry, raw, ResourceLocation.parse(value.substring(1)), seen));
            else registry.getHolder(ResourceLocation.parse(value)).ifPresent(members::add);
        }
        return members;
    }

    private TagLoader() {
    }
}
