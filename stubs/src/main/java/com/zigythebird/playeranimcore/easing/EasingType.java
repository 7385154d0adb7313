// Stand-in for PlayerAnimator's EasingType (com.zigythebird.playeranimcore.easing.EasingType): easing curves over 0..1.
package com.zigythebird.playeranimcore.easing;

public enum EasingType {
    LINEAR,
    EASE_IN_QUAD,
    EASE_OUT_QUAD,
    EASE_OUT_CUBIC;

    public float apply(float t) {
        return switch (this) {
            case LINEAR -> t;
            case EASE_IN_QUAD -> t * t;
            case EASE_OUT_QUAD -> 1.0F - (1.0F - t) * (1.0F - t);
            case EASE_OUT_CUBIC -> 1.0F - (float) Math.pow(1.0F - t, 3);
        };
    }
}
