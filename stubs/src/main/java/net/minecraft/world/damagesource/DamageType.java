// Stand-in for Minecraft's DamageType: the kind of a damage (message id and hunger cost).
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
