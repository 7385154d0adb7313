// Stand-in for Blaze3D's TextureFormat (com.mojang.blaze3d.textures.TextureFormat): texel formats and their size.
package com.mojang.blaze3d.textures;

public enum TextureFormat {
    RGBA8(4),
    RED8(1),
    DEPTH32(4);

    private final int pixelSize;

    TextureFormat(int pixelSize) {
        this.pixelSize = pixelSize;
    }

    public int pixelSize() { return pixelSize; }
}
