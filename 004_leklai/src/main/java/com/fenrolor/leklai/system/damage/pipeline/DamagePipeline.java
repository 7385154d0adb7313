package com.fenrolor.leklai.system.damage.pipeline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orchestrates damage pipeline stage execution with priority-based ordering.
 *
 * <p>Stages execute in priority order (ascending = earlier).
 *
 * <p>Bootstrap stages:
 * <ul>
 *   <li>ELEMENT_SPLIT</li>
 *   <li>FORWARD_GUARD</li>
 *   <li>TWO_HANDED</li>
 *   <li>COMBAT_TYPE</li>
 *   <li>PLAYER_RESISTANCE</li>
 *   <li>ARMOR_RESISTANCE</li>
 *   <li>AFFINITY</li>
 *   <li>FLAT_REDUCTION</li>
 * </ul>
 */
public final class DamagePipeline {

    private static final boolean DEBUG = false;

    private DamagePipeline() {}

    private static void debugLog(String message, Object... args) {}

    /**
     * Entry record wrapping a DamageStage with its effective sort priority (may be fractional).
     * @param stage the stage to execute
     * @param effectivePriority sort key; whole numbers for default registration, fractional for {@link StageOrder}
     */
    private record StageEntry(DamageStage stage, float effectivePriority) {}

    /** Sorted list of all registered stages. Sorted by effectivePriority. */
    private static final List<StageEntry> STAGES = new ArrayList<>();

    /** Tracks how many AFTER stages have been registered per anchor, for fractional insertion. */
    private static final Map<DamageStage, int[]> AFTER_COUNTS = new HashMap<>();

    /** Tracks how many BEFORE stages have been registered per anchor, for fractional insertion. */
    private static final Map<DamageStage, int[]> BEFORE_COUNTS = new HashMap<>();

    /**
     * Registers the 8 bootstrap stages.
     */
    public static void init() {
        // Call this only once, because each call appends again and a second call would run every
        // bootstrap stage twice per hit. Run order comes from priority(), not from this sequence;
        // ties keep this sequence.
        registerStage(DamageStages.ELEMENT_SPLIT);
        registerStage(DamageStages.FORWARD_GUARD);
        registerStage(DamageStages.TWO_HANDED);
        registerStage(DamageStages.COMBAT_TYPE);
        registerStage(DamageStages.PLAYER_RESISTANCE);
        registerStage(DamageStages.ARMOR_RESISTANCE);
        registerStage(DamageStages.AFFINITY);
        registerStage(DamageStages.FLAT_REDUCTION);
    }

    /**
     * Registers a stage at its default priority using an exact (whole-number) effective priority.
     * Use this when no positioning relative to other stages is needed.
     *
     * @param stage the stage to register
     */
    public static void registerStage(DamageStage stage) {
        // Stages with equal whole-number priorities run in registration order.
        addEntry(stage, (float) stage.priority());
    }

    /**
     * Registers a stage at a fractionally-offset effective priority relative to an anchor stage.
     *
     * <p>For {@code after=true}: effectivePriority = anchor priority + 0.1 × (n+1), where n is the
     * count of previously registered AFTER stages for the same anchor. First AFTER = anchor+0.1,
     * second = anchor+0.2, third = anchor+0.3, etc. This preserves registration order among AFTER stages.
     *
     * <p>For {@code after=false}: effectivePriority = anchor priority - 0.1 × (n+1), where n is
     * the count of previously registered BEFORE stages. First BEFORE = anchor-0.1, second = anchor-0.2, etc.
     *
     * <p>The anchor priority is the anchor's effective priority if it is registered; otherwise
     * anchor.priority() is used as the base.
     *
     * @param stage the stage to register
     * @param order positioning intent (after=true → anchor+ε, after=false → anchor-ε)
     */
    public static void registerStage(DamageStage stage, StageOrder order) {
        // Resolve the anchor's current effective priority (or fall back to its exact priority).
        float anchorPriority = getPriority(order.anchor);

        float effectivePriority;
        if (order.after) {
            // Post-increment returns the previous count, so the first AFTER stage uses n = 0 and
            // gets +0.1. Counts are kept per anchor and per side, and they never reset.
            int count = AFTER_COUNTS.computeIfAbsent(order.anchor, k -> new int[]{0})[0]++;
            // With an anchor at 300, AFTER stages land at 300.1, 300.2 and so on. The tenth
            // reaches 301.0, level with a whole-priority 301 stage, and is then ordered by
            // registration.
            effectivePriority = anchorPriority + 0.1f * (count + 1);
        } else {
            int count = BEFORE_COUNTS.computeIfAbsent(order.anchor, k -> new int[]{0})[0]++;
            // For an anchor at 300, BEFORE stages land at 299.9, 299.8 and so on, and the tenth
            // reaches 299.0.
            effectivePriority = anchorPriority - 0.1f * (count + 1);
        }

        addEntry(stage, effectivePriority);
    }

    /**
     * Returns the effective priority of the given stage if it is already registered,
     * otherwise returns the stage's exact {@link DamageStage#priority()} as a fallback.
     *
     * @param anchor the stage to look up
     * @return effective priority (fractional) or exact anchor.priority() if not registered
     */
    private static float getPriority(DamageStage anchor) {
        // The anchor is matched by identity. An anchor placed via StageOrder contributes its
        // fractional priority, so placements can chain. If the anchor registers later, this stage
        // keeps the base computed now.
        for (StageEntry entry : STAGES) {
            if (entry.stage() == anchor) {
                return entry.effectivePriority();
            }
        }
        // Anchor not registered — use exact priority as base
        return (float) anchor.priority();
    }

    /**
     * Adds a stage entry to the registry, re-sorting by effectivePriority.
     *
     * @param stage the stage
     * @param priority the sort key
     */
    private static void addEntry(DamageStage stage, float priority) {
        STAGES.add(new StageEntry(stage, priority));
        // The list is re-sorted on every add. List.sort is stable, so earlier registrations stay
        // first among equal keys.
        STAGES.sort(Comparator.comparingDouble(StageEntry::effectivePriority));
        debugLog("Registered stage: %s (effective priority %.1f)", stage.name(), priority);
    }

    /**
     * Executes the damage pipeline on the given context.
     *
     * <p>Runs on the server only; on the client the context is returned unchanged.
     * The returned context is marked as processed.
     *
     * @param context the damage context
     * @return the processed context
     */
    public static DamageContext execute(DamageContext context) {
        // On the client the context is returned untouched, with isProcessed still false.
        if (context.defender().method_73183().method_8608()) return context;

        debugLog("=== DAMAGE PIPELINE START ===");
        debugLog("Attacker: %s, Defender: %s, Original: %.2f",
                context.hasAttacker() ? context.attacker().method_5477().getString() : "none",
                context.defender().method_5477().getString(),
                context.originalDamage());

        DamageContext current = context;

        // Registering a stage during execute would modify STAGES mid-iteration and fail, so all
        // registration must finish before damage is processed.
        for (StageEntry entry : STAGES) {
            DamageStage stage = entry.stage();
            // A skipped stage leaves the context as it is. Each stage receives the previous
            // stage's output.
            if (stage.shouldProcess(current)) {
                // The before and after totals are only used for logging.
                float before = current.totalDamage();
                current = stage.process(current);
                float after = current.totalDamage();

                if (DEBUG) {
                    debugLog("Stage %d (%s): %.2f -> %.2f",
                            stage.priority(), stage.name(), before, after);
                }
            }
        }

        debugLog("Final total damage: %.2f", current.totalDamage());
        debugLog("=== DAMAGE PIPELINE END ===");

        // The processed flag is set even when no stage ran.
        return current.withProcessed(true);
    }
}
