// Stand-in for Minecraft's RenderSystem: the render state calls (no GPU here; the model-view stack and the bound shader are kept).
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4fStack;

public final class RenderSystem {
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    @Nullable
    private static ShaderInstance shader;

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW;
    }

    /**
     * Empty here, as are the polygon offset and depth mask calls below, where Minecraft's change
     * the render state.
     */
    public static void applyModelViewMatrix() {
    }

    public static void enablePolygonOffset() {
    }

    public static void disablePolygonOffset() {
    }

    public static void polygonOffset(float factor, float units) {
    }

    public static void depthMask(boolean write) {
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    @Nullable
    public static ShaderInstance getShader() {
        return shader;
    }

    private RenderSystem() {
    }
}
