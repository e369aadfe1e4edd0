// Stand-in for Minecraft's ResourceManager: opens the resources of the loaded packs by id.
package net.minecraft.server.packs.resources;

public interface ResourceManager extends ResourceProvider {
}
