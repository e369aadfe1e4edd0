// Stand-in for net.minecraft.client.renderer.texture.TextureManager: skeleton, members to come.
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
