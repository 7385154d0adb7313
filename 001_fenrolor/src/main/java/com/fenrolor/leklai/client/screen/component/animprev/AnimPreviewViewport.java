package com.fenrolor.leklai.client.screen.component.animprev;

/**
 * The screen area (GUI pixels) an animation preview scene is drawn in.
 *
 * @param x      left edge
 * @param y      top edge
 * @param width  width; 0 or less = nothing to draw
 * @param height height; 0 or less = nothing to draw
 */
public record AnimPreviewViewport(int x, int y, int width, int height) {
    public int right() {
        return x + width;
    }

    public int bottom() {
        return y + height;
    }

    public int centerX() {
        // Integer halving rounds down: x 10 with width 5 gives centre 12.
        return x + width / 2;
    }

    public int centerY() {
        return y + height / 2;
    }

    public boolean isVisible() {
        return width > 0 && height > 0;
    }

    /** Whether the point (e.g. the mouse) lies inside the viewport. */
    public boolean contains(double px, double py) {
        // Right and bottom edges are exclusive, so a viewport at x 0 with width 10 contains px 9.9
        // but not 10.
        return isVisible() && px >= x && px < right() && py >= y && py < bottom();
    }
}
