/*
 * Immutable per-trail settings; DEFAULT supplies a fallback value for each field.
 */
package com.fenrolor.leklai.client.util;

public record SwordTrailConfig(
        float lifetimeSeconds,
        float widthMultiplier,
        int color,
        boolean emissive,
        boolean distortion
) {
    public static final SwordTrailConfig DEFAULT = new SwordTrailConfig(0.3f, 1.0f, 0xFFAADDFF, false, false);

    public float lifetimeMs() {
        // Converts seconds to milliseconds to match point timestamps, e.g. 0.3 gives 300.0.
        return lifetimeSeconds * 1000f;
    }
}
