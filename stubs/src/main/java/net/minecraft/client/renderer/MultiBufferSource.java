// Stand-in for Minecraft's MultiBufferSource: hands out vertex consumers that only count vertices.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import org.joml.Matrix4f;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        public int standinVertices;

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Drops position, colour and light and only counts endVertex calls; Minecraft writes
            // them into buffers.
            return new VertexConsumer() {
                public VertexConsumer m_252986_(Matrix4f m, float x, float y, float z) { return this; }
                public VertexConsumer m_85950_(float r, float g, float b, float a) { return this; }
                public VertexConsumer m_85969_(int light) { return this; }
                public void m_5752_() { standinVertices++; }
            };
        }

        public void m_109911_() {} // endBatch
    }
}
