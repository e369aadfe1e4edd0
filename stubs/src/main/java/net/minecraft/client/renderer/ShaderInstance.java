// Stand-in for Minecraft's ShaderInstance: a core shader loaded from shaders/core/<name>.json with its vertex and fragment programs; its uniforms are those the json declares (no GPU here, so nothing is compiled).
package net.minecraft.client.renderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private static final AbstractUniform DUMMY = new AbstractUniform();
    private final ResourceLocation id;
    private final Map<String, AbstractUniform> uniforms = new LinkedHashMap<>();

    /** NeoForge's form: the shader named by a namespaced id. A missing or malformed file throws IOException. */
    public ShaderInstance(ResourceProvider provider, ResourceLocation id, VertexFormat format) throws IOException {
        this.id = id;
        JsonObject json;
        ResourceLocation file = id.withPath("shaders/core/" + id.getPath() + ".json");
        try (InputStream in = provider.open(file)) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader " + file, e);
        }
        for (String stage : new String[] {"vertex", "fragment"}) {
            if (!json.has(stage)) throw new IOException("Shader " + file + " names no " + stage + " program");
            ResourceLocation program = ResourceLocation.parse(json.get(stage).getAsString());
            String ext = stage.equals("vertex") ? ".vsh" : ".fsh";
            try (InputStream in = provider.open(program.withPath("shaders/core/" + program.getPath() + ext))) {
                in.readAllBytes();
            }
        }
        if (json.has("uniforms")) {
            for (JsonElement uniform : json.getAsJsonArray("uniforms")) {
                uniforms.put(uniform.getAsJsonObject().get("name").getAsString(), new AbstractUniform());
            }
        }
    }

    public ResourceLocation getId() {
        return id;
    }

    /** The named uniform, or one that drops its values when the shader declares none of that name. */
    public AbstractUniform safeGetUniform(String name) {
        return uniforms.getOrDefault(name, DUMMY);
    }
}
