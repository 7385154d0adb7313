// Stand-in for Blaze3D's GraphicsResourceAllocator (com.mojang.blaze3d.resource.GraphicsResourceAllocator): where frame-graph resources come from; UNPOOLED keeps none.
package com.mojang.blaze3d.resource;

public interface GraphicsResourceAllocator {
    /**
     * Declares no acquire or release, unlike Blaze3D's interface.
     */
    GraphicsResourceAllocator UNPOOLED = new GraphicsResourceAllocator() {
    };
}
