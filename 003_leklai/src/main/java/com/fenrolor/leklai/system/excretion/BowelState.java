/*
 * Tracks a pressure value capped at a fixed maximum, which callers raise with addPressure and
 * drain with release, and saves or loads only that pressure under a caller-given key prefix.
 */
package com.fenrolor.leklai.system.excretion;

import net.minecraft.class_11368;
import net.minecraft.class_11372;

public final class BowelState {
    private double pressure;
    private final double maxPressure;

    public BowelState(double maxPressure) {
        this.maxPressure = maxPressure;
    }

    /**
     * A partial release drains 85% and leaves the rest: pressure 20 releases 17 and leaves 3,
     * while a full release returns all 20.
     */
    public double release(boolean fullEvacuation) {
        double released = fullEvacuation ? pressure : pressure * 0.85;
        pressure = Math.max(0, pressure - released);
        return released;
    }

    public void addPressure(double amount) {
        pressure = Math.min(pressure + amount, maxPressure);
    }

    public double getPressure() { return pressure; }
    public void setPressure(double p) { pressure = Math.min(p, maxPressure); }
    public double getMaxPressure() { return maxPressure; }
    /**
     * Gives the fraction of the maximum; a zero maximum yields 0 rather than dividing by zero.
     */
    public double getFullness() { return maxPressure > 0 ? pressure / maxPressure : 0; }
    public void reset() { pressure = 0; }

    public void writeData(class_11372 view, String prefix) {
        view.method_71463(prefix + "BowelPressure", pressure);
    }

    public void readData(class_11368 view, String prefix) {
        // A missing key reads as 0, and the maximum is not saved, so it always comes from the
        // constructor.
        pressure = view.method_71422(prefix + "BowelPressure", 0);
    }
}
