// Stand-in for Blaze3D's BufferBuilder (com.mojang.blaze3d.vertex.BufferBuilder): a vertex consumer that only counts the vertices it is given; nothing is uploaded or drawn.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private int vertices;

    public int vertexCount() { return vertices; }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) { return this; }

    @Override
    public VertexConsumer setUv(float u, float v) { return this; }

    @Override
    public VertexConsumer setOverlay(int overlay) { return this; }

    @Override
    public VertexConsumer setLight(int light) { return this; }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) { return this; }

    @Override
    public VertexConsumer setLineWidth(float width) { return this; }
}
