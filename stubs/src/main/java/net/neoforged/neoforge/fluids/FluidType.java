// Stand-in for NeoForge's FluidType: the kind of a fluid (here only a type to name; fluids are not modelled).
package net.neoforged.neoforge.fluids;

public class FluidType {
}
