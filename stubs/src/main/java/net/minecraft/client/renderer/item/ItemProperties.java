// Stand-in for net.minecraft.client.renderer.item.ItemProperties: skeleton, members to come.
package net.minecraft.client.renderer.item;

public class ItemProperties {
}
