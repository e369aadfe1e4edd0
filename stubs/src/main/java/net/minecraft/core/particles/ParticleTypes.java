// Stand-in for Minecraft's ParticleTypes: the vanilla particle types the mod spawns, registered in the particle registry.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    public static final SimpleParticleType EXPLOSION_EMITTER = register("explosion_emitter", true);

    private static SimpleParticleType register(String name, boolean overrideLimiter) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name),
                new SimpleParticleType(overrideLimiter));
    }
}
