// Stand-in for Mojang's VertexConsumer: the vertex builder calls this project makes.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z);
    VertexConsumer m_85950_(float r, float g, float b, float a);
    VertexConsumer m_85969_(int packedLight);
    void m_5752_();
}
