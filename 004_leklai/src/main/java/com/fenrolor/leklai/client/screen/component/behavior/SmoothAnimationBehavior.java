/*
 * Eases a value toward a target at a frame-rate-independent exponential rate, keeping both inside
 * optional bounds. setTarget animates through update, while setValue jumps at once and also moves
 * the target so nothing animates afterward.
 */
package com.fenrolor.leklai.client.screen.component.behavior;

import net.minecraft.class_3532;

public final class SmoothAnimationBehavior {
    private double currentValue;
    private double targetValue;

    private double minValue = Double.NEGATIVE_INFINITY;
    private double maxValue = Double.POSITIVE_INFINITY;

    private float lerpSpeed = 0.3f;
    /**
     * In the value's own units, so for small ranges such as zoom this snaps noticeably early.
     */
    private double snapThreshold = 0.1;

    public SmoothAnimationBehavior(double initialValue) {
        this.currentValue = initialValue;
        this.targetValue = initialValue;
    }

    public SmoothAnimationBehavior(double initialValue, double min, double max) {
        this(initialValue);
        this.minValue = min;
        this.maxValue = max;
    }

    public void update(float delta) {
        if (Math.abs(currentValue - targetValue) > snapThreshold) {
            // Frame-rate independent exponential easing toward the target
            float lerpFactor = 1.0f - (float) Math.exp(-lerpSpeed * delta);
            currentValue = class_3532.method_16436(lerpFactor, currentValue, targetValue);
        } else {
            currentValue = targetValue;
        }

        currentValue = class_3532.method_15350(currentValue, minValue, maxValue);
    }

    public void setTarget(double target) {
        this.targetValue = class_3532.method_15350(target, minValue, maxValue);
    }

    public void adjustTarget(double delta) {
        setTarget(targetValue + delta);
    }

    public void setValue(double value) {
        this.currentValue = class_3532.method_15350(value, minValue, maxValue);
        this.targetValue = currentValue;
    }

    public void setBounds(double min, double max) {
        this.minValue = min;
        this.maxValue = max;
        // Current and target are both clamped so neither stays outside new bounds.
        this.currentValue = class_3532.method_15350(currentValue, min, max);
        this.targetValue = class_3532.method_15350(targetValue, min, max);
    }

    public void setLerpSpeed(float speed) {
        this.lerpSpeed = speed;
    }

    public void setSnapThreshold(double threshold) {
        this.snapThreshold = threshold;
    }

    public double getValue() {
        return currentValue;
    }

    public double getTarget() {
        return targetValue;
    }

    public void reset() {
        // Goes through setValue, so if 0 lies outside the bounds the value lands on the nearest
        // bound.
        setValue(0);
    }
}
