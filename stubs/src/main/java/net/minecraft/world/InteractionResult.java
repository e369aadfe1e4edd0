// Stand-in for Minecraft's InteractionResult: the outcome of using an item or interacting.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL;

    /** SUCCESS on the client side (the hand swings there), CONSUME on the server. */
    public static InteractionResult sidedSuccess(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }

    /** Whether the interaction did something (so no other is tried). */
    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }
}
