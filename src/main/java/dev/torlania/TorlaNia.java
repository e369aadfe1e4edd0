package dev.torlania;

import dev.torlania.network.ColorNetwork;
import dev.torlania.registry.ColorContent;
import dev.torlania.registry.ColorRegistries;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

/**
 * Mod entry point. Everything here is registration only.
 */
@Mod(TorlaNia.ID)
public final class TorlaNia {

	/**
	 * Namespace for every registry entry, resource path and config this mod owns.
	 */
	public static final String ID = "torlania";

	/**
	 * Builds a location in this mod's namespace, e.g. id("boss_bars/x") gives
	 * "torlania:boss_bars/x".
	 */
	public static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath(ID, path);
	}

	/**
	 * All registration goes through the mod bus handed in. The config is registered as a server
	 * config.
	 */
	public TorlaNia(IEventBus bus, ModContainer modContainer) {
		ColorRegistries.register(bus);
		ColorContent.register(bus);
		bus.addListener(ColorNetwork::register);
		modContainer.registerConfig(ModConfig.Type.SERVER, ColorConfig.SPEC);
	}
}
