package com.fenrolor.leklai.system.nutrition;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.data.FoodNutritionDataEntry;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_2960;

/**
 * Represents food currently being digested, tracking its progress through
 * the digestive phases with per-tick nutrient absorption.
 * <p>
 * The digestive system features three phases:
 * <ol>
 *   <li>Stomach - Volume shrinks, nothing is absorbed</li>
 *   <li>Small Intestine (SI) - Absorbs the SI share of each nutrient</li>
 *   <li>Colon - Absorbs the remaining share of each nutrient</li>
 * </ol>
 * <p>
 * Phase durations are proportional to each food item's digestion time,
 * scaled by global config multipliers.
 */
public final class DigestingFood {
    private final class_2960 itemId;
    private final double absorptionRate;
    private final int stomachTicks;
    private final int siTicks;
    private final int colonTicks;
    private final int totalLifetimeTicks;


    private DigestPhase currentPhase;
    private int phaseRemainingTicks;
    private int totalRemainingTicks;

    private double volumeInStomach;
    private final double volumePerTick;

    private double remainingCalories;
    private final double caloriesPerAbsorptionTick;

    // Per-phase nutrient absorption tracking (only slots with content > 0)
    private final EnumMap<NutrientType, Double> siRemaining;
    private final EnumMap<NutrientType, Double> siPerTick;
    private final EnumMap<NutrientType, Double> colonRemaining;
    private final EnumMap<NutrientType, Double> colonPerTick;

    // === Intestinal distribution ratios ===
    // Where each nutrient is absorbed: small intestine vs colon.
    // 1.0 = fully SI, 0.0 = fully colon, between = split.
    private static float getSmallIntestineRatio(NutrientType type) {
        // The switch has no default, so adding a NutrientType fails to compile until it gets a
        // ratio here. Each ratio is the small intestine share, and the colon gets 1 minus it.
        return switch (type) {
            case PROTEIN, SUGAR, STARCH -> 1.0f;
            case SATURATED_FAT -> 0.7f;
            case FAT -> 0.7f;
            case FIBER -> 0.0f;
            case ALCOHOL -> 0.8f;
            case VITAMIN_A, VITAMIN_D, VITAMIN_E, VITAMIN_K, VITAMIN_C -> 1.0f;
            case VITAMIN_B1, VITAMIN_B2, VITAMIN_B3, VITAMIN_B4 -> 1.0f;
            case VITAMIN_B5, VITAMIN_B6, VITAMIN_B9, VITAMIN_B12 -> 1.0f;
            case IRON, CALCIUM, PHOSPHORUS, ZINC, COPPER, SELENIUM, MANGANESE -> 1.0f;
            case MAGNESIUM -> 0.7f;
            case POTASSIUM -> 0.8f;
            case SODIUM -> 0.0f;
            case WATER -> 0.8f;              // Mostly SI, partially continues to colon
        };
    }

    public DigestingFood(class_2960 itemId, FoodNutritionDataEntry data) {
        LeklaiServerConfig config = LeklaiServerConfig.getInstance();
        this.itemId = itemId;
        this.absorptionRate = data.absorptionRate();

        // Phase durations: proportional to digestion time, scaled by global multipliers
        this.stomachTicks = data.digestionTimeTicks();
        // Both absorption phases last at least 1 tick, so the per-tick divisions below never
        // divide by zero. For example, 200 stomach ticks with a multiplier of 0.5 gives 100 SI
        // ticks; the cast truncates toward zero.
        this.siTicks = Math.max(1, (int) (stomachTicks * config.siAbsorptionMultiplier));
        this.colonTicks = Math.max(1, (int) (stomachTicks * config.colonAbsorptionMultiplier));
        this.totalLifetimeTicks = stomachTicks + siTicks + colonTicks;

        this.currentPhase = DigestPhase.STOMACH;
        this.phaseRemainingTicks = stomachTicks;
        this.totalRemainingTicks = totalLifetimeTicks;

        // Stomach volume
        this.volumeInStomach = data.volume();
        // With zero stomach ticks, one stomach tick removes the whole volume.
        this.volumePerTick = stomachTicks > 0 ? (double) (data.volume() / stomachTicks) : data.volume();

        // Calories distributed across SI + colon absorption ticks
        this.remainingCalories = data.calories();
        // siTicks and colonTicks are each at least 1, so calories are spread over both absorption
        // phases from one shared pool.
        int absorptionTicks = siTicks + colonTicks;
        this.caloriesPerAbsorptionTick = absorptionTicks > 0 ? (double) (data.calories() / absorptionTicks) : data.calories();

        // Distribute each nutrient between SI and colon based on absorption site ratios
        this.siRemaining = new EnumMap<>(NutrientType.class);
        this.siPerTick = new EnumMap<>(NutrientType.class);
        this.colonRemaining = new EnumMap<>(NutrientType.class);
        this.colonPerTick = new EnumMap<>(NutrientType.class);

        for (Map.Entry<NutrientType, Float> entry : data.nutrients().entrySet()) {
            float amount = entry.getValue();
            // Zero or negative amounts are skipped, so the maps only ever hold positive content.
            if (amount <= 0) continue;

            NutrientType type = entry.getKey();
            float siRatio = getSmallIntestineRatio(type);
            // Amount 10 at ratio 0.7 gives about 7 to the small intestine and 3 to the colon. The
            // split is done in float, so the two parts can differ slightly from the total.
            double siAmount = amount * siRatio;
            double colonAmount = amount * (1.0f - siRatio);

            if (siAmount > 0) {
                siRemaining.put(type, siAmount);
                siPerTick.put(type, siAmount / siTicks);
            }
            if (colonAmount > 0) {
                colonRemaining.put(type, colonAmount);
                colonPerTick.put(type, colonAmount / colonTicks);
            }
        }
    }

    /** Full internal constructor for deserialization */
    private DigestingFood(class_2960 itemId, double absorptionRate,
                          int stomachTicks, int siTicks, int colonTicks, int totalLifetimeTicks,
                          DigestPhase currentPhase, int phaseRemainingTicks, int totalRemainingTicks,
                          double volumeInStomach, double volumePerTick,
                          double remainingCalories, double caloriesPerAbsorptionTick,
                          EnumMap<NutrientType, Double> siRemaining, EnumMap<NutrientType, Double> siPerTick,
                          EnumMap<NutrientType, Double> colonRemaining, EnumMap<NutrientType, Double> colonPerTick) {
        this.itemId = itemId;
        this.absorptionRate = absorptionRate;
        this.stomachTicks = stomachTicks;
        this.siTicks = siTicks;
        this.colonTicks = colonTicks;
        this.totalLifetimeTicks = totalLifetimeTicks;
        this.currentPhase = currentPhase;
        this.phaseRemainingTicks = phaseRemainingTicks;
        this.totalRemainingTicks = totalRemainingTicks;
        this.volumeInStomach = volumeInStomach;
        this.volumePerTick = volumePerTick;
        this.remainingCalories = remainingCalories;
        this.caloriesPerAbsorptionTick = caloriesPerAbsorptionTick;
        this.siRemaining = siRemaining;
        this.siPerTick = siPerTick;
        this.colonRemaining = colonRemaining;
        this.colonPerTick = colonPerTick;
    }

    /**
     * Creates a lightweight client-side display object with only UI-relevant fields.
     * Per-tick calculations are not populated since the client only reads for display.
     */
    public static DigestingFood clientDisplay(class_2960 itemId, int totalLifetimeTicks,
                                              int totalRemainingTicks, double volume,
                                              DigestPhase phase) {
        // Durations, rates and nutrient maps are zero or empty. hasSolidContent() is false and
        // getVolumeReduced() is 0 for this object.
        return new DigestingFood(itemId, 1.0, 0, 0, 0,
                totalLifetimeTicks, phase, 0, totalRemainingTicks,
                volume, 0, 0, 0,
                new EnumMap<>(NutrientType.class), new EnumMap<>(NutrientType.class),
                new EnumMap<>(NutrientType.class), new EnumMap<>(NutrientType.class));
    }

    /**
     * Processes a time interval of digestion with per-tick granularity.
     * Calculates how much time is in the current phase vs next phases and
     * delegates to phase-specific processors accordingly.
     *
     * @param intervalTicks Number of ticks to process
     * @return Digested nutrients from this interval
     */
    public DigestedNutrients process(int intervalTicks) {
        // A finished food returns EMPTY and its counters stop changing.
        if (totalRemainingTicks <= 0) return DigestedNutrients.EMPTY;

        // This can go below zero on the last interval; isFinished() tests <= 0.
        totalRemainingTicks -= intervalTicks;

        // Determine segments based on phase boundaries
        int ticksInCurrentPhase = Math.min(intervalTicks, Math.max(phaseRemainingTicks, 0));
        int ticksOverflow = intervalTicks - ticksInCurrentPhase;

        // Process the portion in the current phase
        DigestedNutrients result = switch (currentPhase) {
            case STOMACH -> processStomach(ticksInCurrentPhase);
            case SMALL_INTESTINE -> processAbsorption(ticksInCurrentPhase, siRemaining, siPerTick);
            case COLON -> processAbsorption(ticksInCurrentPhase, colonRemaining, colonPerTick);
        };

        // Advance phase timer
        phaseRemainingTicks -= intervalTicks;

        // Handle phase transitions for ticks that span beyond the current phase in this interval
        while (phaseRemainingTicks <= 0 && currentPhase != DigestPhase.COLON) {
            DigestPhase oldPhase = currentPhase;
            currentPhase = currentPhase.next();

            // Leaving the stomach empties its remaining volume
            if (oldPhase == DigestPhase.STOMACH) {
                // Any volume not yet reduced per tick is dropped when the food leaves the stomach.
                flushStomachVolume();
            }

            // phaseRemainingTicks went negative; add new phase duration
            int nextPhaseTicks = switch (currentPhase) {
                case STOMACH -> stomachTicks;
                case SMALL_INTESTINE -> siTicks;
                case COLON -> colonTicks;
            };
            // Continuing the example: -15 plus 50 SI ticks leaves 35 ticks in the small intestine.
            phaseRemainingTicks += nextPhaseTicks;

            // Process overflow portion in the newly entered phase
            if (ticksOverflow > 0) {
                // Overflow is capped at the new phase's length. The rest is handled by the next
                // loop pass.
                int consumed = Math.min(ticksOverflow, nextPhaseTicks);
                DigestedNutrients overflow = switch (currentPhase) {
                    case STOMACH -> processStomach(consumed);
                    case SMALL_INTESTINE -> processAbsorption(consumed, siRemaining, siPerTick);
                    case COLON -> processAbsorption(consumed, colonRemaining, colonPerTick);
                };
                result = result.merge(overflow);
                ticksOverflow -= consumed;
            }
        }

        return result;
    }

    /**
     * Stomach phase: volume decreases, no nutrient absorption.
     */
    private DigestedNutrients processStomach(int intervalTicks) {
        if (intervalTicks <= 0) return DigestedNutrients.EMPTY;

        // The cap keeps the volume from going below zero on the last stomach tick.
        double volumeReduced = Math.min(volumePerTick * intervalTicks, volumeInStomach);
        volumeInStomach -= volumeReduced;
        return DigestedNutrients.EMPTY;
    }

    /**
     * Flushes remaining stomach volume. Called once when the stomach phase
     * completes.
     */
    private void flushStomachVolume() {
        volumeInStomach = 0;
    }

    /**
     * Absorption-phase processing (SI/colon): processes nutrients at a constant
     * per-tick rate for the given interval, scaled by the food's absorption rate.
     */
    private DigestedNutrients processAbsorption(int intervalTicks,
                                                EnumMap<NutrientType, Double> remaining,
                                                EnumMap<NutrientType, Double> perTick) {
        // Calorie absorption
        double calAbsorbed = Math.min(caloriesPerAbsorptionTick * intervalTicks, remainingCalories);
        remainingCalories -= calAbsorbed;

        // Nutrient absorption
        EnumMap<NutrientType, Double> nutrients = new EnumMap<>(NutrientType.class);
        for (NutrientType type : NutrientType.values()) {
            double rate = perTick.getOrDefault(type, 0.0);
            if (rate <= 0) continue;

            double rem = remaining.getOrDefault(type, 0.0);
            // The cap ensures no more is absorbed than remains in this phase's map.
            double absorbed = Math.min(rate * intervalTicks, rem);
            if (absorbed > 0) {
                remaining.put(type, rem - absorbed);
                nutrients.put(type, absorbed);
            }
        }

        // Stored amounts were reduced by the full absorbed value, so the share lost to
        // absorptionRate is gone for good. Calories are scaled at any rate, but nutrients only
        // when the rate is below 1.0.
        double effectiveCal = calAbsorbed * absorptionRate;
        // Apply absorption rate efficiency
        if (absorptionRate < 1.0) {
            for (NutrientType type : nutrients.keySet()) {
                // Replacing values of existing keys is not a structural change, so it is allowed
                // while iterating keySet().
                nutrients.computeIfPresent(type, (k, v) -> v * absorptionRate);
            }
        }

        return new DigestedNutrients(effectiveCal, nutrients);
    }

    public boolean isFinished() {
        return totalRemainingTicks <= 0;
    }

    public double getRemainingCalories() {
        return remainingCalories;
    }

    public int getRemainingTicks() {
        return totalRemainingTicks;
    }

    public int getTotalTicks() {
        return totalLifetimeTicks;
    }

    public double getVolumeInStomach() {
        return volumeInStomach;
    }

    public class_2960 getItemId() {
        return itemId;
    }

    public DigestPhase getCurrentPhase() {
        return currentPhase;
    }

    /**
     * Returns true if this food still has calories or non-water, non-mineral
     * nutrient content remaining.
     */
    public boolean hasSolidContent() {
        for (NutrientType type : NutrientType.values()) {
            // Water and minerals do not count as solid content. Only the other nutrients and
            // calories keep this true.
            if (type == NutrientType.WATER || type.getCategory() == NutrientType.Category.MINERAL) {
                continue;
            }
            if (siRemaining.getOrDefault(type, 0.0) > 0 || colonRemaining.getOrDefault(type, 0.0) > 0) {
                return true;
            }
        }
        return remainingCalories > 0;
    }

    /**
     * Returns the volume that would be reduced this interval (stomach phase only),
     * without modifying state.
     */
    public double getVolumeReduced(int intervalTicks) {
        // This is a read-only preview that matches processStomach. It ignores a phase boundary
        // inside the interval.
        if (currentPhase != DigestPhase.STOMACH) return 0;
        return Math.min(volumePerTick * intervalTicks, volumeInStomach);
    }

    public void writeData(class_11372 output, String root) {
        output.method_71469(root + "ItemId", itemId.toString());
        output.method_71463(root + "AbsorptionRate", absorptionRate);
        output.method_71465(root + "StomachTicks", stomachTicks);
        output.method_71465(root + "SiTicks", siTicks);
        output.method_71465(root + "ColonTicks", colonTicks);
        output.method_71465(root + "TotalLifetimeTicks", totalLifetimeTicks);
        output.method_71469(root + "Phase", currentPhase.name());
        output.method_71465(root + "PhaseRemainingTicks", phaseRemainingTicks);
        output.method_71465(root + "TotalRemainingTicks", totalRemainingTicks);
        output.method_71463(root + "VolumeInStomach", volumeInStomach);
        output.method_71463(root + "VolumePerTick", volumePerTick);
        output.method_71463(root + "RemainingCalories", remainingCalories);
        output.method_71463(root + "CalPerAbsTick", caloriesPerAbsorptionTick);

        // Per-type keys: root + "SI_N_" + serialized type name, root + "SI_NPT_" + serialized type name, etc.
        for (NutrientType type : NutrientType.values()) {
            String key = type.method_15434();
            double siR = siRemaining.getOrDefault(type, 0.0);
            double siP = siPerTick.getOrDefault(type, 0.0);
            double coR = colonRemaining.getOrDefault(type, 0.0);
            double coP = colonPerTick.getOrDefault(type, 0.0);
            // Only nonzero entries are written. readData defaults missing keys to 0.0 and drops
            // zeros, so the maps keep only positive slots after a round trip.
            if (siR > 0 || siP > 0) {
                output.method_71463(root + "SI_N_" + key, siR);
                output.method_71463(root + "SI_NPT_" + key, siP);
            }
            if (coR > 0 || coP > 0) {
                output.method_71463(root + "CO_N_" + key, coR);
                output.method_71463(root + "CO_NPT_" + key, coP);
            }
        }
    }

    public static DigestingFood readData(class_11368 input, String root) {
        // If the key is missing, the item becomes "minecraft:air".
        class_2960 itemId = class_2960.method_60654(input.method_71428(root + "ItemId", "minecraft:air"));
        double absorptionRate = input.method_71422(root + "AbsorptionRate", 1.0);
        int stomachTicks = input.method_71424(root + "StomachTicks", 0);
        int siTicks = input.method_71424(root + "SiTicks", 0);
        int colonTicks = input.method_71424(root + "ColonTicks", 0);
        int totalLifetimeTicks = input.method_71424(root + "TotalLifetimeTicks", 0);

        DigestPhase phase;
        try {
            // The phase is stored by name(). An unknown or renamed constant falls back to STOMACH
            // instead of throwing.
            phase = DigestPhase.valueOf(input.method_71428(root + "Phase", "STOMACH"));
        } catch (IllegalArgumentException e) {
            phase = DigestPhase.STOMACH;
        }

        int phaseRemainingTicks = input.method_71424(root + "PhaseRemainingTicks", 0);
        int totalRemainingTicks = input.method_71424(root + "TotalRemainingTicks", 0);
        double volumeInStomach = input.method_71422(root + "VolumeInStomach", 0);
        double volumePerTick = input.method_71422(root + "VolumePerTick", 0);
        double remainingCalories = input.method_71422(root + "RemainingCalories", 0);
        double calPerAbsTick = input.method_71422(root + "CalPerAbsTick", 0);

        var siRemaining = new EnumMap<NutrientType, Double>(NutrientType.class);
        var siPerTick = new EnumMap<NutrientType, Double>(NutrientType.class);
        var colonRemaining = new EnumMap<NutrientType, Double>(NutrientType.class);
        var colonPerTick = new EnumMap<NutrientType, Double>(NutrientType.class);

        for (NutrientType type : NutrientType.values()) {
            String key = type.method_15434();
            double siR = input.method_71422(root + "SI_N_" + key, 0.0);
            double siP = input.method_71422(root + "SI_NPT_" + key, 0.0);
            double coR = input.method_71422(root + "CO_N_" + key, 0.0);
            double coP = input.method_71422(root + "CO_NPT_" + key, 0.0);
            if (siR > 0) siRemaining.put(type, siR);
            if (siP > 0) siPerTick.put(type, siP);
            if (coR > 0) colonRemaining.put(type, coR);
            if (coP > 0) colonPerTick.put(type, coP);
        }

        return new DigestingFood(itemId, absorptionRate, stomachTicks, siTicks, colonTicks,
                totalLifetimeTicks, phase, phaseRemainingTicks, totalRemainingTicks,
                volumeInStomach, volumePerTick, remainingCalories, calPerAbsTick,
                siRemaining, siPerTick, colonRemaining, colonPerTick);
    }

    public enum DigestPhase {
        STOMACH("Stomach", 0xFFCC6644),
        SMALL_INTESTINE("S.Intestine", 0xFFDDAA44),
        COLON("Colon", 0xFF88AA66);

        private final String displayName;
        private final int color;

        DigestPhase(String displayName, int color) {
            this.displayName = displayName;
            this.color = color;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getColor() {
            return color;
        }

        /**
         * COLON maps to itself. The transition loop in process() relies on this to stop.
         */
        public DigestPhase next() {
            return switch (this) {
                case STOMACH -> SMALL_INTESTINE;
                case SMALL_INTESTINE, COLON -> COLON;
            };
        }
    }
}
