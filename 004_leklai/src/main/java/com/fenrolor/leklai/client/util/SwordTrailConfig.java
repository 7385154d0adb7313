package com.fenrolor.leklai.client.util;

/**
 * Per-trail styling and lifetime
 *
 * @param lifetimeSeconds how long each tip/base point lives, in seconds
 * @param widthMultiplier per-trail width scale
 * @param color           ARGB packed int (0xAARRGGBB)
 * @param maxAlpha        alpha at point birth, fades to 0 over {@code lifetimeSeconds}
 * @param emissive        whether the trail is drawn emissive
 * @param distortion      whether the trail is drawn with distortion
 */
public record SwordTrailConfig(
        float lifetimeSeconds,
        float widthMultiplier,
        int color,
        float maxAlpha,
        boolean emissive,
        boolean distortion
) {
    public static final SwordTrailConfig DEFAULT =
            new SwordTrailConfig(0.30f, 1.0f, 0xFFAA_DDFF, 0.6f, false, false);

    /**
     * Points are stamped in milliseconds, so the lifetime is compared in milliseconds too. For
     * example, DEFAULT's 0.30 s becomes 300.0 ms.
     */
    public float lifetimeMs() {
        return lifetimeSeconds * 1000.0f;
    }
}
