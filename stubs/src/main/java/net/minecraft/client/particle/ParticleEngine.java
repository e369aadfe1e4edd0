// Stand-in for Minecraft's ParticleEngine: the particle providers by type (sprite sets read from assets/<ns>/particles/<name>.json), and the live particles, ticked each client tick.
package net.minecraft.client.particle;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    private final Map<ResourceLocation, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ResourceLocation, MutableSpriteSet> spriteSets = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final List<Particle> added = new ArrayList<>();
    private ClientLevel level;

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
        particles.clear();
        added.clear();
    }

    /** The provider is made at once with the type's sprite set, which is filled when the resources load. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        MutableSpriteSet sprites = new MutableSpriteSet();
        spriteSets.put(id, sprites);
        providers.put(id, registration.create(sprites));
    }

    /** Reads each sprite set's texture list from its particle definition; a missing list fails the load. */
    public void reload(ResourceManager resources) throws IOException {
        for (Map.Entry<ResourceLocation, MutableSpriteSet> entry : spriteSets.entrySet()) {
            ResourceLocation id = entry.getKey();
            ResourceLocation file = id.withPath("particles/" + id.getPath() + ".json");
            JsonObject json;
            try (InputStream in = resources.open(file)) {
                json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            if (!json.has("textures")) throw new IOException("Missing texture list for particle " + id);
            List<TextureAtlasSprite> sprites = new ArrayList<>();
            for (JsonElement texture : json.getAsJsonArray("textures")) {
                ResourceLocation name = ResourceLocation.parse(texture.getAsString());
                // Each texture file is only read through and a sprite made from its name in this
                // stub, while Minecraft stitches the textures into the particle atlas.
                try (InputStream in = resources.open(name.withPath("textures/particle/" + name.getPath() + ".png"))) {
                    in.readAllBytes();
                }
                sprites.add(new TextureAtlasSprite(name));
            }
            entry.getValue().rebind(sprites);
        }
    }

    @Nullable

    public void add(Particle particle) {
        added.add(particle);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z, double dx, double dy, double dz) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(BuiltInRegistries.PARTICLE_TYPE.getKey(options.getType()));
        if (provider == null || level == null) return null;
        Particle particle = provider.createParticle(options, level, x, y, z, dx, dy, dz);
        if (particle != null) add(particle);
        return particle;
    }

    /**
     * All particles share one list with no cap in this stub, unlike Minecraft, which keeps a queue
     * per render type and drops the oldest beyond 16384.
     */
    public void tick() {
        particles.addAll(added);
        added.clear();
        for (Particle particle : List.copyOf(particles)) particle.tick();
        particles.removeIf(particle -> !particle.isAlive());
    }

    /** The live particles, those added since the last tick included. */
    public List<Particle> particles() {
        List<Particle> all = new ArrayList<>(particles);
        all.addAll(added);
        return all;
    }

    static final class MutableSpriteSet implements SpriteSet {
        private List<TextureAtlasSprite> sprites = List.of();

        void rebind(List<TextureAtlasSprite> sprites) {
            this.sprites = List.copyOf(sprites);
        }

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            return sprites.get(age * (sprites.size() - 1) / lifetime);
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return sprites.get(random.nextInt(sprites.size()));
        }
    }
}
