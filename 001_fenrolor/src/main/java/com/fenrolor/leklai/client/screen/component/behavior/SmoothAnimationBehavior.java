package com.fenrolor.leklai.client.screen.component.behavior;

import net.minecraft.util.Mth;

/**
 * Reusable smooth animation utility for any value that needs smooth interpolation.
 * Perfect for camera movement, zoom, animated transitions, etc.
 */
public final class SmoothAnimationBehavior {
   private double currentValue;
   private double targetValue;
   private double minValue = Double.NEGATIVE_INFINITY;
   private double maxValue = Double.POSITIVE_INFINITY;
   private float lerpSpeed = 0.3f;
   /**
    * This threshold is in value units. For zoom, a step smaller than 0.1 (for example 0.2 to 0.23)
    * jumps straight to the target instead of animating.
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

   /**
    * Updates the animation using exponential interpolation for frame-rate independent smoothing.
    * Call this in your update/render method with the frame delta.
    */
   public void update(float delta) {
      // Snap to target if close enough to prevent infinite interpolation
      if (Math.abs(currentValue - targetValue) > snapThreshold) {
         // With speed 0.3 and delta 1 the factor is about 0.26. Delta 2 gives about 0.45, the same
         // as two steps of delta 1, which makes the result independent of frame rate. A delta of 0
         // does not move the value.
         float lerpFactor = 1.0f - (float) Math.exp(-lerpSpeed * delta);
         currentValue = Mth.lerp(lerpFactor, currentValue, targetValue);
      } else {
         currentValue = targetValue;
      }

      // Clamp to bounds
      currentValue = Mth.clamp(currentValue, minValue, maxValue);
   }

   /**
    * Immediately adjust target value (useful for keyboard input / scroll wheel)
    */
   public void adjustTarget(double delta) {
      // Adds to the target, not the current value, so repeated calls accumulate before the
      // animation catches up.
      setTarget(targetValue + delta);
   }

   /**
    * Sets bounds for the value
    */
   public void setBounds(double min, double max) {
      this.minValue = min;
      this.maxValue = max;
      // Both values are clamped now so that narrowed bounds take effect at once.
      this.currentValue = Mth.clamp(currentValue, min, max);
      this.targetValue = Mth.clamp(targetValue, min, max);
   }

   /**
    * Sets the lerp speed (higher = faster animation)
    */
   public void setLerpSpeed(float speed) {
      this.lerpSpeed = speed;
   }

   /**
    * Sets the snapping threshold
    */
   public void setSnapThreshold(double threshold) {
      this.snapThreshold = threshold;
   }

   /**
    * Gets the current interpolated value
    */
   public double getValue() {
      return currentValue;
   }

   /**
    * Instantly sets both current and target value (no animation)
    */
   public void setValue(double value) {
      // The value is clamped before it is copied, so current and target stay equal.
      this.currentValue = Mth.clamp(value, minValue, maxValue);
      this.targetValue = this.currentValue;
   }

   /**
    * Gets the target value
    */
   public double getTarget() {
      return targetValue;
   }

   /**
    * Sets the target value for smooth animation
    */
   public void setTarget(double target) {
      this.targetValue = Mth.clamp(target, minValue, maxValue);
   }

   /**
    * Resets to zero
    */
   public void reset() {
      // Zero is clamped too. With bounds of 0.2 to 4 this yields 0.2.
      setValue(0);
   }
}
