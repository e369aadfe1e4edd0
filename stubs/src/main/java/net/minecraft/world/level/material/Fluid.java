// Stand-in for Minecraft's Fluid: a kind of fluid (no fluid, or water).
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState;

    Fluid() {
        this.defaultState = new FluidState(this);
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }
}
