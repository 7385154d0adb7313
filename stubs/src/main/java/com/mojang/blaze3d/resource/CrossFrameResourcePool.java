// Stand-in for Blaze3D's CrossFrameResourcePool (com.mojang.blaze3d.resource.CrossFrameResourcePool): an allocator that counts frames; holds no GPU resources.
package com.mojang.blaze3d.resource;

public class CrossFrameResourcePool implements GraphicsResourceAllocator, AutoCloseable {
    private final int framesToKeepResource;
    private long frames;
    private boolean closed;

    public CrossFrameResourcePool(int framesToKeepResource) {
        this.framesToKeepResource = framesToKeepResource;
    }

    public int framesToKeepResource() { return framesToKeepResource; }

    /**
     * Only counts frames; the game also frees resources left unused for that many frames.
     */
    public void endFrame() { frames++; }

    public boolean isClosed() { return closed; }

    @Override
    public void close() { closed = true; }
}
