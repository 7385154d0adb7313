/*
 * Holds the calories and per-nutrient amounts from digestion. merge adds calories and sums
 * nutrient amounts key by key, and get reads a missing nutrient as zero.
 */
package com.fenrolor.leklai.system.nutrition;

import java.util.EnumMap;
import java.util.Map;

public record DigestedNutrients(double calories, Map<NutrientType, Double> nutrients) {
    public static final DigestedNutrients EMPTY = new DigestedNutrients(0, Map.of());

    public double get(NutrientType type) { return nutrients.getOrDefault(type, 0.0); }

    public DigestedNutrients merge(DigestedNutrients other) {
        // The identity checks against EMPTY return the other side unchanged, so merging with the
        // shared empty instance copies nothing.
        if (other == EMPTY) return this;
        if (this == EMPTY) return other;
        EnumMap<NutrientType, Double> merged = new EnumMap<>(NutrientType.class);
        merged.putAll(this.nutrients);
        for (var e : other.nutrients.entrySet()) {
            merged.merge(e.getKey(), e.getValue(), Double::sum);
        }
        return new DigestedNutrients(this.calories + other.calories, merged);
    }
}
