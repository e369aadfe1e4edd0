// Stand-in for Minecraft's ParticleRenderType: how a particle sheet is drawn.
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType PARTICLE_SHEET_OPAQUE = new Named("PARTICLE_SHEET_OPAQUE");
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new Named("PARTICLE_SHEET_TRANSLUCENT");

    record Named(String name) implements ParticleRenderType {
    }
}
