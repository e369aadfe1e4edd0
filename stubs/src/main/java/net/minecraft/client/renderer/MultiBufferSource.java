// Stand-in for Minecraft's MultiBufferSource: hands out a vertex buffer per render type; ending a batch sets up and clears the type's state (the vertices go nowhere).
package net.minecraft.client.renderer;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(ByteBufferBuilder buffer) {
        return new BufferSource(buffer);
    }

    class BufferSource implements MultiBufferSource {
        private final Set<RenderType> open = new LinkedHashSet<>();

        protected BufferSource(ByteBufferBuilder buffer) {
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            open.add(type);
            return Discard.INSTANCE;
        }

        public void endBatch() {
            for (RenderType type : List.copyOf(open)) endBatch(type);
        }

        /** Draws the batch of the type: its state is set up and cleared again. */
        public void endBatch(RenderType type) {
            if (open.remove(type)) {
                type.setupRenderState();
                type.clearRenderState();
            }
        }
    }

    /** A vertex sink that drops every vertex. */
    final class Discard implements VertexConsumer {
        static final Discard INSTANCE = new Discard();

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
