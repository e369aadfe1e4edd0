// Stand-in for Minecraft's AbstractTexture: a texture the texture manager holds; nothing is uploaded to a GPU here.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    /** Releases what the texture holds; the base texture holds nothing. */
    @Override
    public void close() {
    }
}
