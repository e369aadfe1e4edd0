// Stand-in for Minecraft's ByteBufferBuilder: the memory a buffer source writes vertices into (nothing is kept here).
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder {
    public ByteBufferBuilder(int capacity) {
    }
}
