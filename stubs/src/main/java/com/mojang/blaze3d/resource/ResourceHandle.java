// Stand-in for Blaze3D's ResourceHandle (com.mojang.blaze3d.resource.ResourceHandle): hands out a frame-graph resource.
package com.mojang.blaze3d.resource;

public interface ResourceHandle<T> {
    T get();
}
