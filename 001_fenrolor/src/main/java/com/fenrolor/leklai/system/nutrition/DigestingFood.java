/*
 * Simulates one eaten food passing through three timed phases, releasing calories and nutrients at
 * fixed per-tick rates. The public constructor splits each nutrient between a small-intestine pool
 * and a colon pool by a fixed per-nutrient ratio and works out the per-tick rates up front.
 * Repeated process() calls then drain the active phase's pools, carry leftover ticks into later
 * phases and return what was released. Stomach time only drains a volume counter. writeData and
 * readData save and restore the full state under a key prefix, and clientDisplay builds a
 * display-only instance with empty pools.
 */
package com.fenrolor.leklai.system.nutrition;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.data.FoodNutritionDataEntry;

import java.util.EnumMap;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Tracks one eaten food item moving through the digestive tract.
 *
 * <p>Three phases: Stomach → Small Intestine → Colon.
 * <ul>
 *   <li>Stomach phase: volume release (bloating). ZERO nutrition.</li>
 *   <li>SI phase: each nutrient's small-intestine share is released here.</li>
 *   <li>Colon phase: the remaining share (e.g. fiber, part of fats) is released here.</li>
 * </ul>
 */
public final class DigestingFood {

    private final Identifier itemId;
    /**
     * Multiplier applied to what a phase releases; the pools shrink by the unscaled amount, so the
     * part scaled away is never released later.
     */
    private final double absorptionRate;

    // ── Phase timing ──
    private final int stomachTicks;
    /**
     * Both absorbing durations come from stomachTicks times a config multiplier and are floored at
     * 1, so the per-tick divisions in the constructor never divide by zero.
     */
    private final int siTicks;
    private final int colonTicks;
    private final int totalLifetimeTicks;

    private DigestPhase currentPhase;
    /**
     * Ticks left in the current phase; process() subtracts the whole interval, so this can go
     * negative before the next phase's duration is added back.
     */
    private int phaseRemainingTicks;
    /**
     * Ticks left over the whole lifetime; zero or below means finished, and it can go below zero
     * because a full interval is subtracted at once.
     */
    private int totalRemainingTicks;

    // ── Stomach: volume release (no nutrition) ──
    private double volumeInStomach;
    /**
     * Constant drain rate for volumeInStomach: the food's volume spread evenly over the stomach
     * ticks.
     */
    private final double volumePerTick;

    // ── Calories: absorbed during SI + colon ──
    private double remainingCalories;
    /**
     * Calories are spread evenly over the SI and colon ticks together, so both phases draw from
     * the single remainingCalories pool at the same rate.
     */
    private final double caloriesPerAbsorptionTick;

    // ── Small Intestine: remaining nutrients + per-tick rate ──
    private final EnumMap<NutrientType, Double> siRemaining;
    /**
     * Only nutrients with a positive share in a phase get entries, so a missing key means nothing
     * to release in that phase.
     */
    private final EnumMap<NutrientType, Double> siPerTick;

    // ── Colon: remaining nutrients + per-tick rate ──
    private final EnumMap<NutrientType, Double> colonRemaining;
    /**
     * A nutrient whose SI ratio is 1.0 has no key in either colon map.
     */
    private final EnumMap<NutrientType, Double> colonPerTick;

    /**
     * Phases in the order food passes through them; each carries a display label and a packed
     * color int.
     */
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

        public String getDisplayName() { return displayName; }
        public int getColor() { return color; }

        /**
         * COLON maps to itself, which makes it the terminal phase; process() also stops advancing
         * once COLON is reached.
         */
        public DigestPhase next() {
            return switch (this) {
                case STOMACH -> SMALL_INTESTINE;
                case SMALL_INTESTINE -> COLON;
                case COLON -> COLON;
            };
        }
    }

    /**
     * Per-nutrient SI/colon ratio based on where each nutrient is absorbed.
     * The rest of each nutrient goes to the colon.
     */
    private static float getSmallIntestineRatio(NutrientType type) {
        // Returns the fraction from 0 to 1 released in the SI, and the constructor sends 1 minus
        // it to the colon. The switch expression has no default, so each NutrientType constant
        // needs a case here or the code won't compile.
        return switch (type) {
            // MACROS: SI does most absorption
            case PROTEIN -> 1.0f;
            case SUGAR -> 1.0f;           // Duodenum
            case STARCH -> 1.0f;          // Amylase → glucose in SI
            case FAT -> 0.7f;             // 70% SI, 30% colon
            case SATURATED_FAT -> 0.7f;
            case ALCOHOL -> 0.8f;         // Mostly SI, some colon
            case FIBER -> 0.0f;           // Cannot be absorbed, all colon

            // WATER-SOLUBLE VITAMINS: absorbed in SI via active transport
            case VITAMIN_B1, VITAMIN_B2, VITAMIN_B3 -> 1.0f;
            case VITAMIN_B5, VITAMIN_B6, VITAMIN_B9, VITAMIN_B12 -> 1.0f; // Folate/B12 → SI
            case VITAMIN_C -> 1.0f;       // SVCT transporters in SI
            case VITAMIN_B4 -> 1.0f;      // Choline

            // FAT-SOLUBLE VITAMINS: need bile + lymph + fat
            case VITAMIN_A, VITAMIN_D, VITAMIN_E, VITAMIN_K -> 1.0f;

            // MINERALS: SI primary absorption sites
            case CALCIUM -> 1.0f;         // Duodenum, vitamin D-dependent
            case IRON -> 1.0f;            // Duodenum, DMT1 transporter
            case MAGNESIUM -> 0.7f;       // 70% SI, 30% colon
            case ZINC -> 1.0f;
            case PHOSPHORUS -> 1.0f;
            case COPPER -> 1.0f;
            case MANGANESE -> 1.0f;
            case SODIUM -> 0.0f;          // Stomach + colon, NOT significant in SI
            case POTASSIUM -> 0.8f;
            case SELENIUM -> 1.0f;

            // WATER: small amount absorbed in colon but mostly SI
            case WATER -> 0.8f;
        };
    }

    /**
     * Create a DigestingFood from server food nutrition data.
     */
    public DigestingFood(Identifier itemId, FoodNutritionDataEntry data) {
        // The config multipliers are read once here and stored in final fields, so later config
        // changes don't alter foods already being digested.
        var config = LeklaiServerConfig.getInstance();
        this.itemId = itemId;
        this.absorptionRate = data.absorptionRate();
        this.stomachTicks = data.digestionTimeTicks();

        // Example: stomachTicks 600 with multipliers 2.0 and 1.5 gives siTicks 1200, colonTicks
        // 900 and a lifetime of 2700; a stomach time of 0 still gives each absorbing phase 1 tick.
        this.siTicks = Math.max(1, (int)(stomachTicks * config.siAbsorptionMultiplier));
        this.colonTicks = Math.max(1, (int)(stomachTicks * config.colonAbsorptionMultiplier));
        this.totalLifetimeTicks = stomachTicks + siTicks + colonTicks;

        this.currentPhase = DigestPhase.STOMACH;
        this.phaseRemainingTicks = stomachTicks;
        this.totalRemainingTicks = totalLifetimeTicks;

        // Stomach: volume only (no nutrition ever)
        this.volumeInStomach = data.volume();
        // With zero stomach ticks the stomach phase spends no ticks, and the whole volume is
        // cleared by flushStomachVolume when process() moves on to SI.
        this.volumePerTick = stomachTicks > 0 ? (double) (data.volume() / stomachTicks) : data.volume();

        // Calories: both SI + colon absorb calories symmetrically
        this.remainingCalories = data.calories();
        int totalAbsTicks = siTicks + colonTicks;
        this.caloriesPerAbsorptionTick = totalAbsTicks > 0 ? (double) (data.calories() / totalAbsTicks) : data.calories();

        this.siRemaining = new EnumMap<>(NutrientType.class);
        this.siPerTick = new EnumMap<>(NutrientType.class);
        this.colonRemaining = new EnumMap<>(NutrientType.class);
        this.colonPerTick = new EnumMap<>(NutrientType.class);

        for (var entry : data.nutrients().entrySet()) {
            float total = entry.getValue();
            // Zero or negative totals are skipped, so they get no map entry in either phase.
            if (total <= 0) continue;

            NutrientType type = entry.getKey();
            // Example with the timings above: FAT total 10 at ratio 0.7 puts about 7 in the SI
            // pool at 7/1200 per tick and about 3 in the colon pool at 3/900 per tick; FIBER at
            // ratio 0 goes entirely to the colon.
            float siRatio = getSmallIntestineRatio(type);
            double siAmount = total * siRatio;
            double colonAmount = total * (1.0f - siRatio);

            // Entries are made only for a positive share; processAbsorption and hasSolidContent
            // read missing keys as zero.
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

    /**
     * Private constructor for clientDisplay() and readData().
     */
    private DigestingFood(Identifier itemId, double absorptionRate,
                          int stomachTicks, int siTicks, int colonTicks, int totalLifetimeTicks,
                          DigestPhase currentPhase, int phaseRemainingTicks, int totalRemainingTicks,
                          double volumeInStomach, double volumePerTick,
                          double remainingCalories, double caloriesPerAbsorptionTick,
                          EnumMap<NutrientType, Double> siRemaining, EnumMap<NutrientType, Double> siPerTick,
                          EnumMap<NutrientType, Double> colonRemaining, EnumMap<NutrientType, Double> colonPerTick) {
        // The passed maps are stored themselves, not copied; readData and clientDisplay both pass
        // freshly built maps.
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
     * Construct a DigestingFood for client-side display only.
     * Nutrient absorption is not simulated — only lifetime/phase/volume are tracked.
     */
    public static DigestingFood clientDisplay(Identifier itemId, int totalLifetimeTicks,
                                              int remainingTicks, double volume, DigestPhase phase) {
        // With zero timings, zero rates and empty pools, hasSolidContent() is false and
        // getRemainingCalories() is 0. Only the id, phase, remaining and total ticks and volume
        // carry meaning. Because phaseRemainingTicks is 0, process() would move it straight on to
        // COLON without releasing anything.
        return new DigestingFood(itemId, 1.0, 0, 0, 0, totalLifetimeTicks,
                phase, 0, remainingTicks,
                volume, 0, 0, 0,
                new EnumMap<>(NutrientType.class), new EnumMap<>(NutrientType.class),
                new EnumMap<>(NutrientType.class), new EnumMap<>(NutrientType.class));
    }

    /**
     * Process this food for {@code intervalTicks} game ticks.
     * Returns the nutrients released across all phases during this interval.
     * <p>Advances across phase boundaries so food that exhausts its stomach timer
     * mid-interval enters the SI phase and spends the leftover ticks there.
     */
    public DigestedNutrients process(int intervalTicks) {
        // A finished food returns EMPTY and leaves all state untouched.
        if (totalRemainingTicks <= 0) {
            return DigestedNutrients.EMPTY;
        }

        // The whole interval is charged to the lifetime up front, even if it runs past the end.
        totalRemainingTicks -= intervalTicks;
        // A negative phase remainder counts as zero, so an expired COLON phase releases nothing;
        // overflow is the part of the interval past the current phase's end.
        int ticksInPhase = Math.min(intervalTicks, Math.max(phaseRemainingTicks, 0));
        int overflow = intervalTicks - ticksInPhase;

        DigestedNutrients result = switch (currentPhase) {
            case STOMACH -> processStomach(ticksInPhase);
            case SMALL_INTESTINE -> processAbsorption(ticksInPhase, siRemaining, siPerTick);
            case COLON -> processAbsorption(ticksInPhase, colonRemaining, colonPerTick);
        };

        // The full interval is subtracted rather than ticksInPhase, so the remainder goes negative
        // by exactly the overflow, and each phase duration added below offsets it.
        phaseRemainingTicks -= intervalTicks;

        // Advance through exhausted phases, spending leftover ticks in each new phase
        while (phaseRemainingTicks <= 0 && currentPhase != DigestPhase.COLON) {
            DigestPhase oldPhase = currentPhase;
            currentPhase = currentPhase.next();
            // Leaving the stomach zeroes whatever volume the per-tick drain has not removed, for
            // example through floating-point rounding.
            if (oldPhase == DigestPhase.STOMACH) {
                flushStomachVolume(); // flush any unreleased volume on SI transition
            }
            // The STOMACH arm can't be reached after next(), but the switch expression must cover
            // every constant.
            int newPhaseDuration = switch (currentPhase) {
                case STOMACH -> stomachTicks;
                case SMALL_INTESTINE -> siTicks;
                case COLON -> colonTicks;
            };
            phaseRemainingTicks += newPhaseDuration;

            // Leftover ticks are capped at the new phase's length, and any excess carries to the
            // next pass. When an interval ends exactly on a boundary, overflow is 0 and the food
            // just enters the next phase with its full duration.
            if (overflow > 0) {
                int ticksInNewPhase = Math.min(overflow, newPhaseDuration);
                DigestedNutrients extra = switch (currentPhase) {
                    case STOMACH -> processStomach(ticksInNewPhase);
                    case SMALL_INTESTINE -> processAbsorption(ticksInNewPhase, siRemaining, siPerTick);
                    case COLON -> processAbsorption(ticksInNewPhase, colonRemaining, colonPerTick);
                };
                // Each phase's release is merged into one result for the interval.
                result = result.merge(extra);
                overflow -= ticksInNewPhase;
            }
        }

        return result;
    }

    /**
     * Stomach: release volume ONLY (bloating). NO nutrition changes.
     */
    private DigestedNutrients processStomach(int ticks) {
        // Only volumeInStomach changes, and the cap keeps it from dropping below zero.
        if (ticks <= 0) return DigestedNutrients.EMPTY;

        double volThisInterval = Math.min(volumePerTick * ticks, volumeInStomach);
        volumeInStomach -= volThisInterval;
        return DigestedNutrients.EMPTY; // stomach never releases nutrition
    }

    /** Flush any remaining volume from the stomach — called on SI transition. */
    private void flushStomachVolume() {
        volumeInStomach = 0;
    }

    /**
     * SI/Colon absorption: absorb calories and nutrients progressively,
     * scaled by the food's absorption rate.
     */
    private DigestedNutrients processAbsorption(int ticks,
                                                 EnumMap<NutrientType, Double> remaining,
                                                 EnumMap<NutrientType, Double> perTick) {
        // Calories: absorb progressively
        double calThisInterval = Math.min(caloriesPerAbsorptionTick * ticks, remainingCalories);
        // The cap at remainingCalories keeps the last ticks from overshooting the total shared by
        // both absorbing phases.
        remainingCalories -= calThisInterval;

        // Nutrients: absorb progressively
        EnumMap<NutrientType, Double> absorbed = new EnumMap<>(NutrientType.class);
        // Walks each NutrientType in enum order and changes the passed remaining map in place, so
        // it must be the pool matching the perTick map: siRemaining with siPerTick, or
        // colonRemaining with colonPerTick.
        for (NutrientType type : NutrientType.values()) {
            double perTickRate = perTick.getOrDefault(type, 0.0);
            if (perTickRate <= 0) continue;

            double available = remaining.getOrDefault(type, 0.0);
            // Example: a rate of 7/1200 over 100 ticks releases about 0.583, or less if less is
            // left in the pool.
            double releaseAmount = Math.min(perTickRate * ticks, available);

            if (releaseAmount > 0) {
                // The pool shrinks by the unscaled amount, before absorptionRate is applied below.
                remaining.put(type, available - releaseAmount);
                absorbed.put(type, releaseAmount);
            }
        }

        // Example: 20 ticks at 0.5 calories per tick with rate 0.8 releases 10 calories and
        // returns 8. Calories are always multiplied by absorptionRate; nutrient amounts are
        // multiplied only when the rate is below 1.0.
        double effectiveCal = calThisInterval * absorptionRate;

        if (absorptionRate < 1.0) {
            for (NutrientType type : absorbed.keySet()) {
                // Replacing values of existing keys while iterating keySet leaves the map's
                // structure unchanged, so the iteration stays valid.
                absorbed.computeIfPresent(type, (k, v) -> v * absorptionRate);
            }
        }

        return new DigestedNutrients(effectiveCal, absorbed);
    }

    /**
     * Finishing depends only on time, whatever remains in the pools.
     */
    public boolean isFinished() {
        return totalRemainingTicks <= 0;
    }

    public double getRemainingCalories() { return remainingCalories; }
    /**
     * May be negative after a last interval that overran the lifetime.
     */
    public int getRemainingTicks() { return totalRemainingTicks; }
    public int getTotalTicks() { return totalLifetimeTicks; }
    public double getVolumeInStomach() { return volumeInStomach; }
    public Identifier getItemId() { return itemId; }
    public DigestPhase getCurrentPhase() { return currentPhase; }

    /**
     * True while any non-water, non-mineral nutrient is left in either pool, otherwise while
     * calories remain; stomach volume is not considered. A clientDisplay instance always gives
     * false.
     */
    public boolean hasSolidContent() {
        for (NutrientType type : NutrientType.values()) {
            if (type == NutrientType.WATER) continue;
            if (type.getCategory() == NutrientType.Category.MINERAL) continue;
            if (siRemaining.getOrDefault(type, 0.0) > 0 || colonRemaining.getOrDefault(type, 0.0) > 0) {
                return true;
            }
        }
        return remainingCalories > 0;
    }

    // ──────────────────────────── Serialization ────────────────────────────

    public void writeData(ValueOutput output, String prefix) {
        // Every key carries the prefix, so several foods can share one output under different
        // prefixes; readData must be given the same prefix.
        output.putString(prefix + "ItemId", itemId.toString());
        output.putDouble(prefix + "AbsorptionRate", absorptionRate);
        output.putInt(prefix + "StomachTicks", stomachTicks);
        output.putInt(prefix + "SiTicks", siTicks);
        output.putInt(prefix + "ColonTicks", colonTicks);
        output.putInt(prefix + "TotalLifetimeTicks", totalLifetimeTicks);
        // The phase is stored by enum name, which readData parses back with valueOf.
        output.putString(prefix + "Phase", currentPhase.name());
        output.putInt(prefix + "PhaseRemainingTicks", phaseRemainingTicks);
        output.putInt(prefix + "TotalRemainingTicks", totalRemainingTicks);
        output.putDouble(prefix + "VolumeInStomach", volumeInStomach);
        output.putDouble(prefix + "VolumePerTick", volumePerTick);
        output.putDouble(prefix + "RemainingCalories", remainingCalories);
        output.putDouble(prefix + "CalPerAbsTick", caloriesPerAbsorptionTick);

        for (NutrientType type : NutrientType.values()) {
            String key = type.getSerializedName();
            double siRem = siRemaining.getOrDefault(type, 0.0);
            double siPt = siPerTick.getOrDefault(type, 0.0);
            double colRem = colonRemaining.getOrDefault(type, 0.0);
            double colPt = colonPerTick.getOrDefault(type, 0.0);

            // Nutrient keys join a pool tag to the type's serialized name, and a pair is written
            // only when either value is positive, so empty pools add no keys.
            if (siRem > 0 || siPt > 0) {
                output.putDouble(prefix + "SI_N_" + key, siRem);
                output.putDouble(prefix + "SI_NPT_" + key, siPt);
            }
            if (colRem > 0 || colPt > 0) {
                output.putDouble(prefix + "CO_N_" + key, colRem);
                output.putDouble(prefix + "CO_NPT_" + key, colPt);
            }
        }
    }

    public static DigestingFood readData(ValueInput input, String prefix) {
        // Each read falls back to a default when its key is missing; remaining ticks default to 0,
        // so a food with no saved data loads as already finished.
        Identifier itemId = Identifier.parse(input.getStringOr(prefix + "ItemId", "minecraft:air"));
        double absorptionRate = input.getDoubleOr(prefix + "AbsorptionRate", 1.0);
        int stomachTicks = input.getIntOr(prefix + "StomachTicks", 0);
        int siTicks = input.getIntOr(prefix + "SiTicks", 0);
        int colonTicks = input.getIntOr(prefix + "ColonTicks", 0);
        int totalLifetimeTicks = input.getIntOr(prefix + "TotalLifetimeTicks", 0);

        DigestPhase phase;
        try {
            // An unknown phase name falls back to STOMACH instead of failing the load.
            phase = DigestPhase.valueOf(input.getStringOr(prefix + "Phase", "STOMACH"));
        } catch (IllegalArgumentException e) {
            phase = DigestPhase.STOMACH;
        }

        int phaseRemainingTicks = input.getIntOr(prefix + "PhaseRemainingTicks", 0);
        int totalRemainingTicks = input.getIntOr(prefix + "TotalRemainingTicks", 0);
        double volumeInStomach = input.getDoubleOr(prefix + "VolumeInStomach", 0.0);
        double volumePerTick = input.getDoubleOr(prefix + "VolumePerTick", 0.0);
        double remainingCalories = input.getDoubleOr(prefix + "RemainingCalories", 0.0);
        double caloriesPerAbsTick = input.getDoubleOr(prefix + "CalPerAbsTick", 0.0);

        EnumMap<NutrientType, Double> siRemaining = new EnumMap<>(NutrientType.class);
        EnumMap<NutrientType, Double> siPerTick = new EnumMap<>(NutrientType.class);
        EnumMap<NutrientType, Double> colonRemaining = new EnumMap<>(NutrientType.class);
        EnumMap<NutrientType, Double> colonPerTick = new EnumMap<>(NutrientType.class);

        for (NutrientType type : NutrientType.values()) {
            String key = type.getSerializedName();
            double siRem = input.getDoubleOr(prefix + "SI_N_" + key, 0.0);
            double siPt = input.getDoubleOr(prefix + "SI_NPT_" + key, 0.0);
            double colRem = input.getDoubleOr(prefix + "CO_N_" + key, 0.0);
            double colPt = input.getDoubleOr(prefix + "CO_NPT_" + key, 0.0);

            // Only positive values become entries, matching the constructor's rule that a missing
            // key means nothing to release.
            if (siRem > 0) siRemaining.put(type, siRem);
            if (siPt > 0) siPerTick.put(type, siPt);
            if (colRem > 0) colonRemaining.put(type, colRem);
            if (colPt > 0) colonPerTick.put(type, colPt);
        }

        return new DigestingFood(itemId, absorptionRate, stomachTicks, siTicks, colonTicks,
                totalLifetimeTicks, phase, phaseRemainingTicks, totalRemainingTicks,
                volumeInStomach, volumePerTick, remainingCalories, caloriesPerAbsTick,
                siRemaining, siPerTick, colonRemaining, colonPerTick);
    }
}
