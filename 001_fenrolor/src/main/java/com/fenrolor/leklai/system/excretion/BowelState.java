/*
 * Tracks one bowel pressure value capped at a maximum fixed at construction. Callers raise it with
 * addPressure, drain it with release, and read it either as an absolute value or as a fullness
 * ratio. The pressure is saved and loaded under a key that starts with the caller's prefix.
 */
package com.fenrolor.leklai.system.excretion;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class BowelState {

    private double pressure;
    private final double maxPressure;

    public BowelState(double maxPressure) {
        this.maxPressure = maxPressure;
    }

    public double release(boolean forced) {
        // A normal release drains 85% of the pressure, while a forced one drains all of it: with
        // pressure 10, a normal release returns 8.5 and leaves 1.5.
        double released = forced ? pressure : pressure * 0.85;
        pressure = Math.max(0, pressure - released);
        return released;
    }

    public void addPressure(double amount) {
        pressure = Math.min(pressure + amount, maxPressure);
    }

    public double getPressure() { return pressure; }

    public void setPressure(double value) {
        this.pressure = Math.min(value, maxPressure);
    }

    public double getMaxPressure() { return maxPressure; }

    public double getFullness() {
        return maxPressure > 0 ? pressure / maxPressure : 0;
    }

    public void reset() { pressure = 0; }

    public void writeData(ValueOutput output, String prefix) {
        output.putDouble(prefix + "BowelPressure", pressure);
    }

    public void readData(ValueInput input, String prefix) {
        this.pressure = input.getDoubleOr(prefix + "BowelPressure", 0);
    }
}
