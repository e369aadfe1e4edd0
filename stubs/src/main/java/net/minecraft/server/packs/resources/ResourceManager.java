// Stand-in for Minecraft's ResourceManager: opens the resources of the loaded packs by id.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** Opens the resource; a missing one throws FileNotFoundException. */
    InputStream open(ResourceLocation id) throws IOException;
}
