// Stand-in for Minecraft's AbstractUniform: a shader uniform that takes values (this one keeps the last values set).
package com.mojang.blaze3d.shaders;

public class AbstractUniform {
    private float[] values = new float[0];

    public void set(float x) {
        values = new float[] {x};
    }

    public void set(float x, float y, float z) {
        values = new float[] {x, y, z};
    }

    public float[] values() {
        return values.clone();
    }
}
