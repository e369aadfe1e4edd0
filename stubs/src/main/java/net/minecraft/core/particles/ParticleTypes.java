// Stand-in for Minecraft's ParticleTypes: the vanilla particle types the mod spawns, registered in the particle registry.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    public static final SimpleParticleType EXPLOSION_EMITTER = register("explosion_emitter", true);
    public static final ParticleType<BlockParticleOption> BLOCK = Registry.register(BuiltInRegistries.PARTICLE_TYPE,
            ResourceLocation.withDefaultNamespace("block"), unencoded());
    public static final ParticleType<DustParticleOptions> DUST = Registry.register(BuiltInRegistries.PARTICLE_TYPE,
            ResourceLocation.withDefaultNamespace("dust"), unencoded());

    /** A particle type whose options are made in place and not encoded (no codecs are modelled for it). */
    private static <T extends ParticleOptions> ParticleType<T> unencoded() {
        return new ParticleType<>(false) {
            @Override
            public com.mojang.serialization.MapCodec<T> codec() {
                throw new UnsupportedOperationException("not encoded here");
            }

            @Override
            public net.minecraft.network.codec.StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, T> streamCodec() {
                throw new UnsupportedOperationException("not encoded here");
            }
        };
    }

    private static SimpleParticleType register(String name, boolean overrideLimiter) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, ResourceLocation.withDefaultNamespace(name),
                new SimpleParticleType(overrideLimiter));
    }
}
