/*
 * Turns per-nutrient levels into zones and keeps a player's zone-bound effects in step with them.
 * For each nutrient with a non-hydration profile, update classifies the level with calculateZone
 * and scores it with calculateSeverity. On a zone change it removes the old zone's effects before
 * applying the new ones, and while a zone holds it only re-adds mob effects. The zone map is the
 * shared state: writeData and readData persist it, setZone and removeAll change it, and
 * getActiveEffects reports from it, while severities are kept only in memory.
 */
package com.fenrolor.leklai.system.nutrition;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Manages the application and removal of threshold-based effects for each nutrient.
 * Tracks zone state per nutrient, applies/removes effects on zone transitions.
 */
public final class NutrientEffectManager {

    /**
     * Ordinals of these constants are what writeData stores, so reordering them changes how saved
     * zones read back.
     */
    public enum NutrientZone {
        DEFICIENT, LOW, OPTIMAL, HIGH, EXCESS;

        /**
         * True exactly for the zones that getEffectsForZone maps to a profile list; LOW and HIGH
         * get an empty list.
         */
        public boolean hasEffects() {
            return this == DEFICIENT || this == OPTIMAL || this == EXCESS;
        }

        public boolean isBad() {
            return this == DEFICIENT || this == EXCESS;
        }
    }

    public record ActiveEffect(NutrientType nutrientType, NutrientZone zone, ThresholdEffect effect, int severity) {}

    private final EnumMap<NutrientType, NutrientZone> activeZones = new EnumMap<>(NutrientType.class);
    /**
     * Filled by update and read with a default of 0; writeData does not save it, so readData does
     * not restore it.
     */
    private final EnumMap<NutrientType, Integer> activeSeverities = new EnumMap<>(NutrientType.class);

    public NutrientEffectManager() {
        // Hydration zone is not tracked here
        for (NutrientType type : NutrientType.values()) {
            NutrientProfile p = NutrientProfile.get(type);
            if (p != null && !p.trackedAsHydration()) {
                activeZones.put(type, NutrientZone.LOW);
            }
        }
    }

    /**
     * Checks all nutrient values and applies/removes effects on zone transitions.
     * Only processes trackedAsHydration == false profiles.
     */
    public void update(Player player, EnumMap<NutrientType, Double> nutrientLevels) {
        for (NutrientType type : NutrientType.values()) {
            NutrientProfile profile = NutrientProfile.get(type);
            if (profile == null || profile.trackedAsHydration()) continue;

            // A nutrient missing from the map counts as 0.0, which is DEFICIENT whenever rdi is
            // positive.
            double level = nutrientLevels.getOrDefault(type, 0.0);
            NutrientZone newZone = calculateZone(level, profile);
            NutrientZone oldZone = activeZones.getOrDefault(type, NutrientZone.LOW);
            int severity = calculateSeverity(level, profile, newZone);

            // Removing first keeps the old zone's effects from staying on the player next to the
            // new zone's.
            if (newZone != oldZone) {
                removeZoneEffects(player, profile, oldZone);
                applyZoneEffects(player, profile, newZone, severity);
                activeZones.put(type, newZone);
                activeSeverities.put(type, severity);
            } else if (newZone.hasEffects()) {
                activeSeverities.put(type, severity);
                reapplyMobEffects(player, profile, newZone, severity);
            }
        }
    }

    /**
     * Deficiency severity grows as the level falls below a fifth of rdi: protein rdi 50 gives a
     * threshold of 10, level 3 gives (1 - 0.3) * 5 = 3.5, truncated to 3, and level 0 gives 5,
     * capped at 4.
     */
    private static int calculateSeverity(double level, NutrientProfile profile, NutrientZone zone) {
        if (zone == NutrientZone.DEFICIENT) {
            double threshold = profile.rdi() * 0.2;
            // A profile with rdi 0, such as alcohol, is DEFICIENT for any level up to its limit,
            // and this returns 0 before dividing by a zero threshold.
            if (threshold <= 0) return 0;
            double ratio = level / threshold;
            int severity = (int) ((1.0 - ratio) * 5);
            return Math.min(severity, 4);
        }
        if (zone == NutrientZone.EXCESS) {
            double excess = level - profile.upperLimit();
            double range = profile.upperLimit() * 0.5;
            if (range <= 0) return 0;
            // Protein's limit 150 gives a band of 75, so level 180 gives 30 / 75 * 5 = 2, and any
            // level from 210 up hits the cap.
            int severity = (int) (excess / range * 5);
            return Math.min(severity, 4);
        }
        return 0;
    }

    /**
     * Removes all nutrient effects and resets every tracked zone to LOW.
     */
    public void removeAll(Player player) {
        for (NutrientType type : NutrientType.values()) {
            NutrientProfile profile = NutrientProfile.get(type);
            if (profile == null || profile.trackedAsHydration()) continue;
            NutrientZone zone = activeZones.getOrDefault(type, NutrientZone.LOW);
            removeZoneEffects(player, profile, zone);
            // Resetting to LOW means the next update treats any other zone as a transition and
            // applies its effects again.
            activeZones.put(type, NutrientZone.LOW);
        }
    }

    public NutrientZone getZone(NutrientType type) {
        return activeZones.getOrDefault(type, NutrientZone.LOW);
    }

    /**
     * Set the runtime zone state directly.
     */
    public void setZone(NutrientType type, NutrientZone zone) {
        // Only the map changes; no effect is added or removed, and the next update compares
        // against this zone.
        activeZones.put(type, zone);
    }

    /**
     * Returns a list of all currently active effects across all nutrients.
     */
    public List<ActiveEffect> getActiveEffects() {
        List<ActiveEffect> result = new ArrayList<>();
        for (NutrientType type : NutrientType.values()) {
            NutrientProfile profile = NutrientProfile.get(type);
            if (profile == null || profile.trackedAsHydration()) continue;
            NutrientZone zone = activeZones.getOrDefault(type, NutrientZone.LOW);
            int severity = activeSeverities.getOrDefault(type, 0);
            List<ThresholdEffect> effects = getEffectsForZone(profile, zone);
            for (ThresholdEffect effect : effects) {
                result.add(new ActiveEffect(type, zone, effect, severity));
            }
        }
        return result;
    }

    /**
     * EXCESS is checked first, so it wins over any rdi ratio, and lower bounds are inclusive: for
     * protein (rdi 50, limit 150) level 25 is OPTIMAL, 50 and 150 are HIGH, and 9.9 is DEFICIENT.
     */
    public static NutrientZone calculateZone(double level, NutrientProfile profile) {
        double rdiPct = profile.rdi() > 0 ? level / profile.rdi() : 0;
        if (level > profile.upperLimit()) return NutrientZone.EXCESS;
        if (rdiPct >= 1.0) return NutrientZone.HIGH;
        if (rdiPct >= 0.5) return NutrientZone.OPTIMAL;
        if (rdiPct >= 0.2) return NutrientZone.LOW;
        return NutrientZone.DEFICIENT;
    }

    private void applyZoneEffects(Player player, NutrientProfile profile, NutrientZone zone, int severity) {
        for (ThresholdEffect effect : getEffectsForZone(profile, zone)) {
            applyWithSeverity(player, effect, severity);
        }
    }

    private void removeZoneEffects(Player player, NutrientProfile profile, NutrientZone zone) {
        for (ThresholdEffect effect : getEffectsForZone(profile, zone)) {
            effect.remove(player);
        }
    }

    private void reapplyMobEffects(Player player, NutrientProfile profile, NutrientZone zone, int severity) {
        for (ThresholdEffect effect : getEffectsForZone(profile, zone)) {
            if (effect.action() instanceof EffectAction.MobEffectAction) {
                applyWithSeverity(player, effect, severity);
            }
        }
    }

    private void applyWithSeverity(Player player, ThresholdEffect effect, int severity) {
        EffectAction action = effect.action();
        if (action instanceof EffectAction.MobEffectAction mobAction) {
            // Mob effects scale their amplifier with severity, capped at 4, lasting 600 ticks
            Holder<MobEffect> applyEffect = mobAction.effect();
            int scaledAmplifier = Math.min(mobAction.amplifier() + severity, 4);
            // The flags make the instance non-ambient, with particles hidden and the icon shown;
            // base amplifier 0 at severity 3 yields amplifier 3.
            player.addEffect(new MobEffectInstance(applyEffect, 600, scaledAmplifier, false, false, true));
        } else {
            // Non-mob actions ignore severity, so an attribute change is the same at every
            // severity.
            effect.apply(player);
        }
    }

    private List<ThresholdEffect> getEffectsForZone(NutrientProfile profile, NutrientZone zone) {
        return switch (zone) {
            case DEFICIENT -> profile.deficiencyEffects();
            case OPTIMAL -> profile.optimalEffects();
            case EXCESS -> profile.excessEffects();
            default -> List.of();
        };
    }

    public void writeData(ValueOutput output) {
        for (NutrientType type : NutrientType.values()) {
            NutrientProfile p = NutrientProfile.get(type);
            if (p == null || p.trackedAsHydration()) continue;
            NutrientZone zone = activeZones.getOrDefault(type, NutrientZone.LOW);
            // The key uses the serialized name, for example NZone_protein, so renaming a
            // nutrient's serialized name leaves its saved zone unread.
            output.putInt("NZone_" + type.getSerializedName(), zone.ordinal());
        }
    }

    public void readData(ValueInput input) {
        for (NutrientType type : NutrientType.values()) {
            NutrientProfile p = NutrientProfile.get(type);
            if (p == null || p.trackedAsHydration()) continue;
            int ordinal = input.getIntOr("NZone_" + type.getSerializedName(), NutrientZone.LOW.ordinal());
            NutrientZone[] zones = NutrientZone.values();
            // A missing key or an out-of-range ordinal becomes LOW; no effects are applied here,
            // only the zone is restored for the next update to compare against.
            activeZones.put(type, (ordinal >= 0 && ordinal < zones.length) ? zones[ordinal] : NutrientZone.LOW);
        }
    }
}
