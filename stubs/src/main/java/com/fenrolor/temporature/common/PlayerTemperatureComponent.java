// Stand-in for Temporature's PlayerTemperatureComponent (com.fenrolor.temporature.common.PlayerTemperatureComponent): a player's temperature state.
package com.fenrolor.temporature.common;

/** Holds the player's temperature values; nothing here simulates temperature (Temporature itself is not present). */
public final class PlayerTemperatureComponent {
    private float worldTemp;
    private float bodyTemp;
    private float baseOffset;
    private float wetness;

    public float getWorldTemp() {
        return worldTemp;
    }

    public float getBodyTemp() {
        return bodyTemp;
    }

    public float getBaseOffset() {
        return baseOffset;
    }

    public float getWetness() {
        return wetness;
    }
}
