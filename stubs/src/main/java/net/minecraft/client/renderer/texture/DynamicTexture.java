// Stand-in for net.minecraft.client.renderer.texture.DynamicTexture: skeleton, members to come.
package net.minecraft.client.renderer.texture;

public class DynamicTexture {
}
