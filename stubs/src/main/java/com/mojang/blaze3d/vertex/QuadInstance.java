// Stand-in for Blaze3D's QuadInstance (com.mojang.blaze3d.vertex.QuadInstance): colour, light and overlay applied to a quad when it is put into a consumer.
package com.mojang.blaze3d.vertex;

public class QuadInstance {
    private int color = -1;
    private int lightCoords;
    private int overlayCoords;

    public void setColor(int color) { this.color = color; }

    public void setLightCoords(int lightCoords) { this.lightCoords = lightCoords; }

    public void setOverlayCoords(int overlayCoords) { this.overlayCoords = overlayCoords; }

    public int color() { return color; }

    public int lightCoords() { return lightCoords; }

    public int overlayCoords() { return overlayCoords; }
}
