/*
 * Gives the rest of the mod read access to player temperature data and conversions from the
 * optional Temporature mod. Each method first checks Leklai.isTemporatureLoaded and, when it is
 * false, returns a neutral value (1.0 multipliers, 0, or TempZone.NORMAL) without calling the
 * other mod's API. Otherwise it reads the player's temperature component or delegates to
 * TemperatureHelper.
 */
package com.fenrolor.leklai.common.util;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.compat.TempZone;
import com.fenrolor.temporature.api.TemporatureApi;
import com.fenrolor.temporature.common.PlayerTemperatureComponent;
import com.fenrolor.temporature.config.TemporatureServerConfig;
import com.fenrolor.temporature.system.temperature.TemperatureHelper;

import net.minecraft.world.entity.player.Player;

public final class TemperatureBridge {

    private TemperatureBridge() {}

    // ── Temperature Component Accessors ─────────────────────────────────────

    /**
     * Returns drain multipliers based on world temperature for the player.
     * [0] = energyDrainMult, [1] = hydrationDrainMult
     * Extreme heat increases hydration drain, extreme cold increases energy drain.
     */
    public static double[] getDrainMultipliers(Player player) {
        if (!Leklai.isTemporatureLoaded) return new double[]{1.0, 1.0};

        double energyMult = 1.0;
        double hydrationMult = 1.0;

        float worldTemp = TemporatureApi.getComponent(player).getWorldTemp();
        var cfg = TemporatureServerConfig.getInstance();

        // Only one multiplier can rise per call. Heat above the max raises hydration drain, cold
        // below the min raises energy drain, and a habitable temperature leaves both at 1.0. For
        // example, a max of 40 with a world temp of 50 gives 1 + 10/40 = 1.25.
        if (worldTemp > cfg.maxHabitableTemp) {
            double excess = worldTemp - cfg.maxHabitableTemp;
            hydrationMult = 1.0 + (excess / cfg.maxHabitableTemp);
        } else if (worldTemp < cfg.minHabitableTemp) {
            double deficit = cfg.minHabitableTemp - worldTemp;
            // The divisor is floored at 0.1. With a min of 10 and a world temp of 5, energy
            // becomes 1 + 5/10 = 1.5.
            energyMult = 1.0 + (deficit / Math.max(cfg.minHabitableTemp, 0.1));
        }

        return new double[]{energyMult, hydrationMult};
    }

    public static float getCoreTemp(Player player) {
        if (!Leklai.isTemporatureLoaded) return 0f;
        PlayerTemperatureComponent comp = TemporatureApi.getComponent(player);
        // Core temperature is the body temperature shifted by the player's base offset.
        return comp.getBodyTemp() + comp.getBaseOffset();
    }

    public static float getWorldTemp(Player player) {
        if (!Leklai.isTemporatureLoaded) return 0f;
        return TemporatureApi.getComponent(player).getWorldTemp();
    }

    public static float getBaseOffset(Player player) {
        if (!Leklai.isTemporatureLoaded) return 0f;
        return TemporatureApi.getComponent(player).getBaseOffset();
    }

    public static float getWetness(Player player) {
        if (!Leklai.isTemporatureLoaded) return 0f;
        return TemporatureApi.getComponent(player).getWetness();
    }

    // ── TemperatureHelper Utilities ─────────────────────────────────────────

    public static TempZone getZone(float temp) {
        if (!Leklai.isTemporatureLoaded) return TempZone.NORMAL;
        TemperatureHelper.TempZone zone = TemperatureHelper.zoneFor(temp);
        // Converts between the two enums by constant name, so they must share names; valueOf
        // throws IllegalArgumentException for a name with no match.
        return TempZone.valueOf(zone.name());
    }

    public static double coreToCelsius(double core) {
        if (!Leklai.isTemporatureLoaded) return 0.0;
        return TemperatureHelper.coreToCelsius(core);
    }

    public static double mcToC(double mc) {
        if (!Leklai.isTemporatureLoaded) return 0.0;
        return TemperatureHelper.mcToC(mc);
    }
}
