/*
 * Turns mouse input over an animation preview viewport into smoothed camera yaw, pitch, zoom and
 * pan. Each input only moves the target of a SmoothAnimationBehavior, and update(delta) must run
 * every frame to move the current values toward those targets, which the getters then return. A
 * left or middle press inside the viewport arms orbit or pan mode, drags act only while a mode is
 * armed, and a release of the same button disarms it. Scrolling inside the viewport changes the
 * zoom target.
 */
package com.fenrolor.leklai.client.screen.component.animprev;

import com.fenrolor.leklai.client.screen.component.behavior.SmoothAnimationBehavior;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.input.MouseButtonEvent;

@Environment(EnvType.CLIENT)
public final class AnimPreviewCameraController {
    private static final float ROTATE_SPEED = 0.45F;
    private static final float PITCH_SPEED  = 0.28F;
    private static final float PAN_SPEED    = 0.008F;
    private static final float ZOOM_STEP    = 0.12F;
    private final float MIN_ZOOM = 0.3F;
    private final float MAX_ZOOM = 4.0F;

    /**
     * Yaw and pan get infinite limits, pitch gets limits of 0 to 45 degrees and zoom 0.3 to 4.
     */
    private final SmoothAnimationBehavior yaw   = smooth(35.0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
    private final SmoothAnimationBehavior pitch = smooth(25.0, 0.0, 45.0);
    private final SmoothAnimationBehavior zoom  = smooth(1.0,  0.3F, 4.0);
    private final SmoothAnimationBehavior panX  = smooth(0.0,  Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
    private final SmoothAnimationBehavior panY  = smooth(0.0,  Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);

    private int activeButton = -1;

    /**
     * Every axis shares the same lerp speed of 0.8 and a snap threshold of 0.001.
     */
    private SmoothAnimationBehavior smooth(final double initial, final double min, final double max) {
        final SmoothAnimationBehavior b = new SmoothAnimationBehavior(initial, min, max);
        final float SMOOTH_SPEED = 0.8F;
        b.setLerpSpeed(SMOOTH_SPEED);
        b.setSnapThreshold(0.001);
        return b;
    }

    public void update(final float delta) {
        yaw.update(delta);
        pitch.update(delta);
        zoom.update(delta);
        panX.update(delta);
        panY.update(delta);
    }

    public boolean mouseClicked(final MouseButtonEvent event, final AnimPreviewViewport viewport) {
        // Returns false outside the viewport or for buttons other than left and middle, leaving
        // the event to other listeners.
        if (!viewport.contains(event.x(), event.y())) return false;
        final int b = event.button();
        if (b != 0 && b != 2) return false;
        activeButton = b;
        return true;
    }

    public boolean mouseDragged(final MouseButtonEvent event, final double dx, final double dy) {
        if (activeButton == -1) return false;
        switch (activeButton) {
            case 0: // LMB: orbit
                // Example: a 10-pixel horizontal drag adds 4.5 degrees to the yaw target; vertical
                // drags move pitch at the slower 0.28 rate.
                yaw.adjustTarget(dx * ROTATE_SPEED);
                pitch.adjustTarget(dy * PITCH_SPEED);
                return true;
            case 2: // MMB: pan
                // Dividing by the current zoom keeps the pan speed on screen steady: at zoom 2 a
                // 10-pixel drag adds 0.04 instead of 0.08.
                panX.adjustTarget(dx * PAN_SPEED / zoom.getValue());
                panY.adjustTarget(-dy * PAN_SPEED / zoom.getValue());
                return true;
            default:
                return false;
        }
    }

    public boolean mouseReleased(final MouseButtonEvent event) {
        // Only the button that armed the drag clears it, so releasing a different button leaves
        // the mode on.
        if (activeButton == event.button()) {
            activeButton = -1;
            return true;
        }
        return false;
    }

    public boolean mouseScrolled(final double mouseX, final double mouseY, final double verticalAmount, final AnimPreviewViewport viewport) {
        if (!viewport.contains(mouseX, mouseY)) return false;
        final double prev = zoom.getTarget();
        // Example: one scroll notch up adds 0.12 to the zoom target.
        zoom.adjustTarget(verticalAmount * ZOOM_STEP);
        // When the adjustment leaves the target unchanged, the current value is set to that target
        // straight away rather than left easing toward it.
        if (zoom.getTarget() == prev) zoom.setValue(prev);
        return true;
    }

    public float yawDegrees() {
        return (float) yaw.getValue();
    }

    public float pitchDegrees() {
        return (float) pitch.getValue();
    }

    public float zoom() {
        return (float) zoom.getValue();
    }

    public float panX() {
        return (float) panX.getValue();
    }

    public float panY() {
        return (float) panY.getValue();
    }
}
