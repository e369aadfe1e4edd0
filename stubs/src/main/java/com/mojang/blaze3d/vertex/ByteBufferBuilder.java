// Stand-in for Minecraft's ByteBufferBuilder: the memory a buffer source writes vertices into (nothing is kept here).
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder {
    private final int capacity;

    public ByteBufferBuilder(int capacity) {
        this.capacity = capacity;
    }

    public int capacity() {
        return capacity;
    }
}
