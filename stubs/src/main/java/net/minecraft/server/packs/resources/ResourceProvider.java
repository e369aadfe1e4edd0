// Stand-in for Minecraft's ResourceProvider: opens resources by id.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
    /** Opens the resource; a missing one throws FileNotFoundException. */
    InputStream open(ResourceLocation id) throws IOException;
}
