/*
 * Named sets of four sway multipliers for translation, pitch, roll and yaw.
 */
package com.fenrolor.leklai.client.classweapon.presentation;

public enum ClassWeaponSwayPreset {
    /**
     * DEFAULT keeps every channel at 1.0, while the others trade translation against rotation;
     * HEAVY, for example, scales translation by 0.70 but roll by 1.35. Style files pick a preset
     * by name, case-insensitively, with DEFAULT for unknown names.
     */
    DEFAULT(1.0F, 1.0F, 1.0F, 1.0F),
    LIGHT(1.15F, 0.95F, 0.85F, 0.90F),
    HEAVY(0.70F, 1.30F, 1.35F, 1.10F),
    POLEARM(0.80F, 1.15F, 1.20F, 1.25F);

    private final float translationMultiplier;
    private final float pitchMultiplier;
    private final float rollMultiplier;
    private final float yawMultiplier;

    ClassWeaponSwayPreset(
            float translationMultiplier,
            float pitchMultiplier,
            float rollMultiplier,
            float yawMultiplier
    ) {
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
