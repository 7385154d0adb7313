/*
 * Named sets of four multipliers for weapon sway, one each for translation, pitch, roll and yaw,
 * with DEFAULT at 1.0 for all four. CODEC decodes preset names case-insensitively to these
 * constants and encodes them as lower-case names.
 */
package com.fenrolor.leklai.client.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Locale;

public enum ClassWeaponSwayPreset {
    DEFAULT(1.0F, 1.0F, 1.0F, 1.0F),
    /**
     * Compared with DEFAULT, LIGHT raises translation to 1.15 and lowers the three rotation
     * multipliers, while HEAVY and POLEARM lower translation and raise the rotation multipliers.
     */
    LIGHT(1.15F, 0.95F, 0.85F, 0.9F),
    HEAVY(0.7F, 1.3F, 1.35F, 1.1F),
    POLEARM(0.8F, 1.15F, 1.2F, 1.25F);

    // Case-insensitive: accepts "heavy", "HEAVY", "Heavy" all valid.
    public static final Codec<ClassWeaponSwayPreset> CODEC = Codec.STRING.comapFlatMap(
            s -> {
                // Trimming and upper-casing map " Heavy " to HEAVY. valueOf throws
                // IllegalArgumentException for unknown names, and the catch turns that into a
                // DataResult error instead of letting it escape the codec.
                try { return DataResult.success(valueOf(s.trim().toUpperCase(Locale.ROOT))); }
                catch (IllegalArgumentException e) { return DataResult.error(() -> "Unknown sway preset: " + s); }
            },
            p -> p.name().toLowerCase(Locale.ROOT)
    );

    /**
     * These values are fixed per constant and only exposed through the accessors below.
     */
    private final float translationMultiplier;
    private final float pitchMultiplier;
    private final float rollMultiplier;
    private final float yawMultiplier;

    ClassWeaponSwayPreset(float translationMultiplier, float pitchMultiplier, float rollMultiplier, float yawMultiplier) {
        this.translationMultiplier = translationMultiplier;
        this.pitchMultiplier = pitchMultiplier;
        this.rollMultiplier = rollMultiplier;
        this.yawMultiplier = yawMultiplier;
    }

    public float translationMultiplier() {
        return this.translationMultiplier;
    }

    public float pitchMultiplier() {
        return this.pitchMultiplier;
    }

    public float rollMultiplier() {
        return this.rollMultiplier;
    }

    public float yawMultiplier() {
        return this.yawMultiplier;
    }
}
