// Stand-in for Temporature's TemperatureHelper (com.fenrolor.temporature.system.temperature.TemperatureHelper): temperature conversions and zones.
package com.fenrolor.temporature.system.temperature;

/**
 * Plain conversions on one scale: a Minecraft biome temperature of 0.0 is 0 °C and 1.0 is 25 °C;
 * a core temperature is an offset from a normal body temperature of 37 °C.
 */
public final class TemperatureHelper {
    private static final double CELSIUS_PER_MC_UNIT = 25.0;
    private static final double NORMAL_CORE_CELSIUS = 37.0;

    private TemperatureHelper() {
    }

    /** Minecraft temperature to degrees Celsius. */
    public static double mcToC(double mc) {
        return mc * CELSIUS_PER_MC_UNIT;
    }

    /** Core temperature offset to degrees Celsius. */
    public static double coreToCelsius(double core) {
        return NORMAL_CORE_CELSIUS + core;
    }

    /** The zone of a Minecraft temperature, from coldest to hottest. */
    public static TempZone zoneFor(float temp) {
        double c = mcToC(temp);
        if (c < -10) return TempZone.FREEZING;
        if (c < 0) return TempZone.HYPOTHERMIA;
        if (c < 10) return TempZone.CHILLY;
        if (c <= 25) return TempZone.NORMAL;
        if (c <= 32) return TempZone.WARM;
        if (c <= 40) return TempZone.HEATSTROKE;
        return TempZone.BURNING;
    }

    /** Perceived thermal zones, coldest first. */
    public enum TempZone {
        FREEZING,
        HYPOTHERMIA,
        CHILLY,
        NORMAL,
        WARM,
        HEATSTROKE,
        BURNING
    }
}
