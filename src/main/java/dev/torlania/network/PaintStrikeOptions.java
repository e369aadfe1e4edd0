/*
 * Describes the paint strike particle in two forms: a map codec keyed by field name and a binary
 * stream codec. Both build the record through its canonical constructor, and getType ties these
 * options to the registered particle type.
 */
package dev.torlania.network;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.torlania.registry.ColorRegistries;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Options of the paint strike particle: offset, mirror flag, color and scale.
 */
public record PaintStrikeOptions(float x, float y, float z, boolean mirror, int rgb, float scale) implements ParticleOptions {

    /**
     * The string keys are the names each field takes in the map form, so renaming one changes the
     * stored format.
     */
    public static final MapCodec<PaintStrikeOptions> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.FLOAT.fieldOf("x").forGetter(PaintStrikeOptions::x),
            Codec.FLOAT.fieldOf("y").forGetter(PaintStrikeOptions::y),
            Codec.FLOAT.fieldOf("z").forGetter(PaintStrikeOptions::z),
            Codec.BOOL.fieldOf("mirror").forGetter(PaintStrikeOptions::mirror),
            Codec.INT.fieldOf("rgb").forGetter(PaintStrikeOptions::rgb),
            Codec.FLOAT.fieldOf("scale").forGetter(PaintStrikeOptions::scale)
    ).apply(i, PaintStrikeOptions::new));

    /**
     * Fields go onto the wire in exactly this order and come back into the constructor in the same
     * order; rgb is a full int here, unlike the single-byte ints of the payloads.
     */
    public static final StreamCodec<ByteBuf, PaintStrikeOptions> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, PaintStrikeOptions::x,
            ByteBufCodecs.FLOAT, PaintStrikeOptions::y,
            ByteBufCodecs.FLOAT, PaintStrikeOptions::z,
            ByteBufCodecs.BOOL, PaintStrikeOptions::mirror,
            ByteBufCodecs.INT, PaintStrikeOptions::rgb,
            ByteBufCodecs.FLOAT, PaintStrikeOptions::scale,
            PaintStrikeOptions::new);

    @Override
    public ParticleType<?> getType() {
        // The particle type is looked up on each call, so it must already be registered when these
        // options are used.
        return ColorRegistries.STRIKE.get();
    }
}
