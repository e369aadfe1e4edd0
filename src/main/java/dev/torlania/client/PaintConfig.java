/*
 * Builds one NeoForge config spec for paint visuals: a coverage table by total stack count, a
 * splat noise scale, a brightness floor for paint in the dark, a per-tick droplet budget and a
 * switch for the paint pass. Every value is defined on the shared builder B in static-initializer
 * order, and SPEC is built from it last, so a new value must be declared above SPEC to become part
 * of the spec.
 */
package dev.torlania.client;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Local visual tuning for paint rendering and paint particles. */
public final class PaintConfig {
    /**
     * Has to come first: COVERAGE's initializer calls coverage(), which uses B, and static fields
     * initialize top to bottom.
     */
    private static final ModConfigSpec.Builder B = new ModConfigSpec.Builder();

    /** Paint coverage indexed by total RGB stack count, 0 to 9. */
    public static final ModConfigSpec.DoubleValue[] COVERAGE = coverage();
    public static final ModConfigSpec.DoubleValue NOISE = B.comment(
            "Paint splats per block on a mob with the vanilla 16 texels per block. Higher = smaller, denser splats.")
            .defineInRange("noiseScale", 2.7, 0.1, 20.0);
    public static final ModConfigSpec.DoubleValue DIFFUSE_FLOOR = B.comment(
            "Minimum brightness of paint in the dark. 0 = lit exactly like the mob.")
            .defineInRange("paintDiffuseFloor", 0.62, 0.0, 1.0);
    /** Most paint droplets spawned per tick; 0 spawns none. */
    public static final ModConfigSpec.IntValue PARTICLE_BUDGET = B.defineInRange(
            "particleBudgetPerTick", 160, 0, 1000);

    public static final ModConfigSpec.BooleanValue ENABLED = B.define("enablePaintPass", true);

    public static final ModConfigSpec SPEC = B.build();

    /**
     * Defines stacks0 through stacks9 inside a "coverage" section, each held to 0..1, then pops so
     * later values sit at the top level again.
     */
    private static ModConfigSpec.DoubleValue[] coverage() {
        B.comment("Share of the mob's texture covered by paint, by TOTAL RGB stack count (not rarity). Approximate: splats are random.")
                .push("coverage");
        // Ten defaults, so the index equals the stack count; for example, 3 stacks defaults to
        // 0.64.
        double[] d = {0.0, 0.34, 0.49, 0.64, 0.70, 0.75, 0.80, 0.85, 0.90, 0.94};
        ModConfigSpec.DoubleValue[] out = new ModConfigSpec.DoubleValue[d.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = B.defineInRange("stacks" + i, d[i], 0.0, 1.0);
        }
        B.pop();
        return out;
    }

    private PaintConfig() {
    }
}
