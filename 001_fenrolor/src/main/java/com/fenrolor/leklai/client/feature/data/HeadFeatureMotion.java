/*
 * Immutable set of motion tuning values for a head cosmetic, with a neutral preset and one tuned
 * preset.
 */
package com.fenrolor.leklai.client.feature.data;

public record HeadFeatureMotion(
        float followSpeed,
        float pitchLagAmount,
        float yawLagAmount,
        float lookOffsetX,
        float lookOffsetY,
        float walkOffsetX,
        float walkOffsetY,
        float walkRoll,
        float idleFloatAmount,
        float idleFloatSpeed,
        float verticalOffset,
        float verticalStiffness,
        float verticalDamping
) {
    public static final HeadFeatureMotion NONE = new HeadFeatureMotion(
            1.0f, 0, 0,
            0, 0,
            0, 0, 0,
            0, 0,
            0, 1f, 1f
    );

    public static final HeadFeatureMotion SIGNA = new HeadFeatureMotion(
            0.3f, 0.18f, 0.10f,
            1.15f, 0.85f,
            0.055f, 0.10f, 0.04f,
            0.08f, 0.06f,
            0.80f, 0.24f, 0.74f
    );

    /**
     * Compares by reference, not by record equality. A new record holding NONE's exact values
     * still counts as enabled, and only the NONE constant itself is disabled.
     */
    public boolean enabled() {
        return this != NONE;
    }
}
