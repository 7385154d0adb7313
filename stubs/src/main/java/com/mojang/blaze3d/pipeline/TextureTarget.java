// Stand-in for Blaze3D's TextureTarget (com.mojang.blaze3d.pipeline.TextureTarget): a RenderTarget sized at creation.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(String label, int width, int height, boolean useDepth) {
        super(label, useDepth);
        resize(width, height);
    }
}
