// Stand-in for Minecraft's Options: the client options the mod reads, with their defaults.
package net.minecraft.client;

public class Options {
    private final OptionInstance<Double> fovEffectScale = new OptionInstance<>(1.0);

    public OptionInstance<Double> fovEffectScale() {
        return fovEffectScale;
    }
}
