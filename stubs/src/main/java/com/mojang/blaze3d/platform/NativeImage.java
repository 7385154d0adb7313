// Stand-in for Blaze3D's NativeImage (com.mojang.blaze3d.platform.NativeImage): only its pixel formats are used here.
package com.mojang.blaze3d.platform;

public class NativeImage {
    public enum Format {
        RGBA(4),
        RGB(3),
        LUMINANCE_ALPHA(2),
        LUMINANCE(1);

        private final int components;

        Format(int components) {
            this.components = components;
        }

        public int components() { return components; }
    }
}
