// Stand-in for Minecraft's RenderBuffers (net.minecraft.client.renderer.RenderBuffers): the client's buffer sources; here only the main one, whose batches are never drawn.
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
}
