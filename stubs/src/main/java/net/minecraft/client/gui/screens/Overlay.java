// Stand-in for Minecraft's Overlay: a screen drawn over everything while the client loads.
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
