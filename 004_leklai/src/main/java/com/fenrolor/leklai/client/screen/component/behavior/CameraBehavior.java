/*
 * Provides a pan-and-zoom camera for a rectangular viewport, with its x, y and zoom each eased by
 * a SmoothAnimationBehavior. Input handlers only move targets, and update(delta) advances the
 * current values toward them. Drawing code wraps world rendering in applyTransform and
 * removeTransform, which must be paired because the first pushes a matrix. The screen/world
 * conversions and getters read the current animated values, so they match what was drawn this
 * frame rather than where the camera is heading.
 */
package com.fenrolor.leklai.client.screen.component.behavior;

import net.minecraft.class_11909;
import net.minecraft.class_332;
import net.minecraft.class_3532;

public final class CameraBehavior {
    private final SmoothAnimationBehavior camX, camY, zoom;
    private int viewportX, viewportY, viewportWidth, viewportHeight;
    private boolean isDragging = false;
    private double dragStartMouseX, dragStartMouseY, dragStartCamX, dragStartCamY;

    /**
     * The zoom animation is built with these initial limits, so setZoomLimits must be used to
     * change them and keep both in sync.
     */
    private double minZoom = 0.2;
    private double maxZoom = 4.0;
    private double zoomMultiplier = 1.15;

    public CameraBehavior() {
        this.camX = new SmoothAnimationBehavior(0);
        this.camY = new SmoothAnimationBehavior(0);
        this.zoom = new SmoothAnimationBehavior(1.0, minZoom, maxZoom);

        this.camX.setLerpSpeed(0.25f);
        this.camY.setLerpSpeed(0.25f);
        this.zoom.setLerpSpeed(0.35f);
    }

    public void setViewport(int x, int y, int width, int height) {
        this.viewportX = x;
        this.viewportY = y;
        this.viewportWidth = width;
        this.viewportHeight = height;
    }

    public void update(float delta) {
        camX.update(delta);
        camY.update(delta);
        zoom.update(delta);
    }

    /**
     * Zooms by one multiplier step per call, whatever the scroll magnitude, and retargets the
     * camera so the point under the cursor stays fixed.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double verticalAmount) {
        if (verticalAmount == 0) return false;

        double oldZoom = zoom.getValue();
        // Starts from the current animated zoom, not the target, so quick repeated scrolls
        // compound from wherever the animation has reached.
        double newZoom = oldZoom * (verticalAmount > 0 ? zoomMultiplier : 1.0 / zoomMultiplier);
        newZoom = class_3532.method_15350(newZoom, minZoom, maxZoom);

        zoom.setTarget(newZoom);

        double centerX = viewportX + viewportWidth / 2.0;
        double centerY = viewportY + viewportHeight / 2.0;

        // Keep the world point under the cursor in place while zooming
        double worldMouseX = camX.getValue() + (mouseX - centerX) / oldZoom;
        double worldMouseY = camY.getValue() + (mouseY - centerY) / oldZoom;

        // Example: camera at 0, zoom 1 going to 1.15, cursor 100 px right of center: worldMouseX
        // is 100 and the new target is 100 - 100/1.15, about 13.04. If clamping leaves the zoom
        // unchanged, the target equals the current position.
        camX.setTarget(worldMouseX - (mouseX - centerX) / newZoom);
        camY.setTarget(worldMouseY - (mouseY - centerY) / newZoom);

        return true;
    }

    public boolean mouseClicked(class_11909 event, boolean consumed) {
        if (consumed) return false;

        // Middle mouse button pans the camera
        if (event.method_74245() == 2) {
            isDragging = true;
            // Start values are captured once, so each drag event computes an absolute offset from
            // here instead of accumulating small deltas.
            dragStartMouseX = event.comp_4798();
            dragStartMouseY = event.comp_4799();
            dragStartCamX = camX.getValue();
            dragStartCamY = camY.getValue();
            return true;
        }
        return false;
    }

    public boolean mouseDragged(class_11909 event) {
        if (isDragging && event.method_74245() == 2) {
            double dx = event.comp_4798() - dragStartMouseX;
            double dy = event.comp_4799() - dragStartMouseY;

            // Dividing by zoom converts screen pixels to world units: at zoom 2, a 40 px drag
            // moves the camera 20 units the opposite way.
            camX.setTarget(dragStartCamX - dx / zoom.getValue());
            camY.setTarget(dragStartCamY - dy / zoom.getValue());
            return true;
        }
        return false;
    }

    public boolean mouseReleased(class_11909 event) {
        if (event.method_74245() == 2 && isDragging) {
            isDragging = false;
            return true;
        }
        return false;
    }

    public void applyTransform(class_332 context) {
        float centerX = viewportX + viewportWidth / 2.0f;
        float centerY = viewportY + viewportHeight / 2.0f;

        // Order matters: move the origin to the viewport center, scale, then shift by the negated
        // camera, so the world point at the camera lands at the center.
        context.method_51448().pushMatrix();
        context.method_51448().translate(centerX, centerY);
        context.method_51448().scale((float) zoom.getValue(), (float) zoom.getValue());
        context.method_51448().translate((float) -camX.getValue(), (float) -camY.getValue());
    }

    public void removeTransform(class_332 context) {
        context.method_51448().popMatrix();
    }

    /**
     * Inverse of worldToScreenX. With center 100, zoom 2 and camX 50, screen 140 gives 40/2 + 50 =
     * 70, and worldToScreenX(70) gives 140 again.
     */
    public double screenToWorldX(double screenX) {
        double centerX = viewportX + viewportWidth / 2.0;
        return (screenX - centerX) / zoom.getValue() + camX.getValue();
    }

    public double screenToWorldY(double screenY) {
        double centerY = viewportY + viewportHeight / 2.0;
        return (screenY - centerY) / zoom.getValue() + camY.getValue();
    }

    public double worldToScreenX(double worldX) {
        double centerX = viewportX + viewportWidth / 2.0;
        return (worldX - camX.getValue()) * zoom.getValue() + centerX;
    }

    public double worldToScreenY(double worldY) {
        double centerY = viewportY + viewportHeight / 2.0;
        return (worldY - camY.getValue()) * zoom.getValue() + centerY;
    }

    public void setPosition(double x, double y) {
        camX.setTarget(x);
        camY.setTarget(y);
    }

    public void snapToPosition(double x, double y) {
        camX.setValue(x);
        camY.setValue(y);
    }

    public void setZoom(double zoom) {
        this.zoom.setTarget(class_3532.method_15350(zoom, minZoom, maxZoom));
    }

    public void snapToZoom(double zoom) {
        this.zoom.setValue(class_3532.method_15350(zoom, minZoom, maxZoom));
    }

    /**
     * Both bounds are stored as given, and the animation clamps its current and target zoom into
     * them at once.
     */
    public void setZoomLimits(double min, double max) {
        this.minZoom = min;
        this.maxZoom = max;
        this.zoom.setBounds(min, max);
    }

    public void setZoomMultiplier(double multiplier) {
        this.zoomMultiplier = multiplier;
    }

    /**
     * Fits the box plus padding on every side into the viewport minus a 100 px margin, with an
     * extra 10% slack.
     */
    public void fitToContent(double minX, double minY, double maxX, double maxY, double padding) {
        double contentWidth = (maxX - minX) + (padding * 2);
        double contentHeight = (maxY - minY) + (padding * 2);

        if (viewportWidth > 0 && viewportHeight > 0 && contentWidth > 0 && contentHeight > 0) {
            // Example: a 400x300 viewport and a 200x100 box with padding 10 give 300/220 and
            // 200/120; the smaller, about 1.364, times 0.9 is about 1.227.
            double zoomX = (viewportWidth - 100) / contentWidth;
            double zoomY = (viewportHeight - 100) / contentHeight;
            double targetZoom = Math.min(zoomX, zoomY) * 0.9;

            setZoom(class_3532.method_15350(targetZoom, minZoom, maxZoom));
        }

        // Centering happens even when the zoom step is skipped for an empty viewport or
        // non-positive content size.
        setPosition((minX + maxX) / 2, (minY + maxY) / 2);
    }

    public double getCamX() { return camX.getValue(); }
    public double getCamY() { return camY.getValue(); }
    public double getZoom() { return zoom.getValue(); }
    public boolean isDragging() { return isDragging; }
}
