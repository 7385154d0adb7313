package com.fenrolor.leklai.client.toast;

import com.fenrolor.leklai.client.util.ClientTime;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Universal toast notification with smooth animations.
 */
public final class ToastNotification {
    // Animation phases
    private static final float SLIDE_DURATION = 0.5f;

    /**
     * SLIDE_DURATION and FADE_DURATION are in the units passed to update(), while the visible time
     * uses wall-clock milliseconds from the style.
     */
    private static final float FADE_DURATION = 1.0f;
    private final ToastStyle style;
    private final @Nullable Component title;
    private Component message;
    private int comboCount = 1;
    private long lastRefreshTime;
    private AnimationState state;
    private float stateTime;
    // Computed animation values
    private float alpha;
    private float slideOffset;
    private boolean isExpired;

    /**
     * Create a toast with title and message
     *
     * @param title   Toast title
     * @param message Toast body message
     * @param style   Toast style preset
     */
    public ToastNotification(@Nullable Component title, Component message, ToastStyle style) {
        this.title = title;
        this.message = message;
        this.style = style;
        // The display timer starts here, so slide-in time already counts toward the style's
        // duration and the progress bar.
        this.lastRefreshTime = ClientTime.currentMillis();

        // Start sliding in
        this.state = AnimationState.SLIDING_IN;
        this.stateTime = 0;
        this.alpha = 0;
        // 200 matches the slide distance used in update(), so the first slide frame continues from
        // this position.
        this.slideOffset = 200; // Start off-screen
        this.isExpired = false;
    }

    /**
     * Create a toast with only message
     */
    public ToastNotification(Component message, ToastStyle style) {
        this(null, message, style);
    }

    /**
     * Update animation state and values.
     */
    public void update(float deltaTime) {
        // A finished toast is never revived by update(), and merge() does not revive it either.
        if (state == AnimationState.FINISHED) return;

        stateTime += deltaTime;

        switch (state) {
            case SLIDING_IN -> {
                float slideProgress = Math.min(stateTime / SLIDE_DURATION, 1.0f);
                // Example: at half progress, eased = 1 - 0.5^3 = 0.875, so the offset is 25 and
                // alpha is 0.875.
                float eased = easeOutCubic(slideProgress);
                slideOffset = 200 * (1.0f - eased);
                alpha = eased;
                if (slideProgress >= 1.0f) {
                    // Exact end values are set so float rounding cannot leave a leftover offset or
                    // partial alpha.
                    state = AnimationState.VISIBLE;
                    stateTime = 0;
                    slideOffset = 0;
                    alpha = 1.0f;
                }
            }

            case VISIBLE -> {
                // Check if duration expired (counts from last refresh)
                long sinceRefresh = ClientTime.currentMillis() - lastRefreshTime;
                // Uses the wall clock rather than stateTime, so a merge() that resets
                // lastRefreshTime extends the visible phase.
                if (sinceRefresh >= style.baseDurationMs) {
                    state = AnimationState.FADING_OUT;
                    stateTime = 0;
                }
            }

            case FADING_OUT -> {
                float fadeProgress = Math.min(stateTime / FADE_DURATION, 1.0f);
                alpha = 1.0f - easeInCubic(fadeProgress);
                // While fading, the toast also drifts up to 100 px outward.
                slideOffset = 100 * easeInCubic(fadeProgress);
                if (fadeProgress >= 1.0f) {
                    state = AnimationState.FINISHED;
                    // isExpired becomes true only here, once the fade is complete.
                    isExpired = true;
                }
            }
        }
    }

    /**
     * Cubic ease out - decelerating to zero velocity
     */
    private float easeOutCubic(float t) {
        return 1.0f - (float) Math.pow(1.0 - t, 3);
    }

    /**
     * Cubic ease in - accelerating from zero velocity
     */
    private float easeInCubic(float t) {
        return (float) Math.pow(t, 3);
    }

    /**
     * Merge this toast with a new message for combo stacking.
     * Increments combo count and refreshes the timer.
     */
    public void merge(Component newMessage) {
        this.message = newMessage;
        // No upper limit on the count; during SLIDING_IN the slide keeps running and only the
        // timer is reset.
        this.comboCount++;
        this.lastRefreshTime = ClientTime.currentMillis();
        // Reset state to refresh the toast visually if it was fading
        if (state == AnimationState.FADING_OUT) {
            state = AnimationState.VISIBLE;
            stateTime = 0;
            alpha = 1.0f;
            slideOffset = 0;
        }
    }

    /**
     * Get toast title
     */
    public @Nullable Component getTitle() {
        return title;
    }

    /**
     * Get toast message
     */
    public Component getMessage() {
        return message;
    }

    /**
     * Get calculated alpha value for fade animation (0.0 to 1.0)
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * Get calculated slide offset for slide animation (0 to 200)
     */
    public float getSlideOffset() {
        return slideOffset;
    }

    /**
     * Check if toast has expired
     */
    public boolean isExpired() {
        return isExpired;
    }

    /**
     * Check if toast is visible
     */
    public boolean isVisible() {
        // A toast at alpha 0, before its first update, is treated as hidden.
        return state != AnimationState.FINISHED && alpha > 0;
    }

    /**
     * Get the type indicator color
     */
    public int getTypeColor() {
        return style.color;
    }

    /**
     * Get style for category determination in rendering
     */
    public ToastStyle getStyle() {
        return style;
    }

    /**
     * Get combo count (for stacked toasts)
     */
    public int getComboCount() {
        return comboCount;
    }

    public float getRemainingProgress() {
        long elapsed = ClientTime.currentMillis() - lastRefreshTime;
        float progress = Math.min((float) elapsed / style.baseDurationMs, 1.0f);
        // Example: with a 3000 ms duration and 750 ms elapsed, the result is 0.75. The max() keeps
        // the result at or below 1 if the clock goes backwards.
        return 1.0f - Math.max(0, progress); // 1.0 = full, 0.0 = expired
    }

    // Animation states
    public enum AnimationState {
        SLIDING_IN,
        VISIBLE,
        FADING_OUT,
        FINISHED
    }
}
