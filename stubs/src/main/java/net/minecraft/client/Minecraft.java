// Stand-in for net.minecraft.client.Minecraft: skeleton, members to come.
package net.minecraft.client;

public class Minecraft {
}
