// Stand-in for Minecraft's client (Minecraft): the one client instance, holding its texture and resource managers.
package net.minecraft.client;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static Minecraft instance;

    private final ResourceManager resourceManager = new ClasspathResources();
    private final TextureManager textureManager = new TextureManager();

    private Minecraft() {
    }

    /** The client; made on first use. */
    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** The resource packs here are what the classpath holds: assets/<namespace>/<path>. */
    private static final class ClasspathResources implements ResourceManager {
        @Override
        public InputStream open(ResourceLocation id) throws IOException {
            String name = "assets/" + id.getNamespace() + "/" + id.getPath();
            InputStream stream = Minecraft.class.getClassLoader().getResourceAsStream(name);
            if (stream == null) {
                throw new FileNotFoundException(id.toString());
            }
            return stream;
        }
    }
}
