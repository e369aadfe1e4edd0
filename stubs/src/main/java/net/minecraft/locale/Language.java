// Stand-in for Minecraft's Language: the English texts of the loaded mods (assets/<mod id>/lang/en_us.json on the classpath).
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonParser;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;

public final class Language {
    private static Language instance;
    private final Map<String, String> texts;

    private Language(Map<String, String> texts) {
        this.texts = texts;
    }

    /** The language of the loaded mods, read once they are loaded; before that no key has a text. */
    public static synchronized Language getInstance() {
        if (instance != null) return instance;
        if (ModLoader.getMods().isEmpty()) return new Language(Map.of());
        Map<String, String> texts = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for (ModContainer mod : ModLoader.getMods()) {
                Enumeration<URL> files = loader.getResources("assets/" + mod.getModId() + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                                .entrySet().forEach(entry -> texts.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        instance = new Language(Collections.unmodifiableMap(texts));
        return instance;
    }

    /** The text of the key, or the key itself where no language file gives one. */
    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }
}
