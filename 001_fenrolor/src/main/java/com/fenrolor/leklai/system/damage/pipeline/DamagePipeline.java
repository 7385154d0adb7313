package com.fenrolor.leklai.system.damage.pipeline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Executes a series of {@link DamageStage}s sorted by priority.
 * Stages can be registered by absolute priority or ordered relative to
 * other stages via {@link StageOrder} anchoring.
 *
 * <pre>
 *   // Absolute slot
 *   DamagePipeline.registerStage(myStage);
 *
 *   // After ARMOR_RESISTANCE (anchor priority + 0.1)
 *   DamagePipeline.registerStage(myStage, StageOrder.after(ARMOR_RESISTANCE));
 *
 *   // Before ARMOR_RESISTANCE (anchor priority - 0.1)
 *   DamagePipeline.registerStage(myStage, StageOrder.before(ARMOR_RESISTANCE));
 * </pre>
 */
public final class DamagePipeline {
    private static final boolean DEBUG = false;

    private record StageEntry(DamageStage stage, float effectivePriority) {}

    private static final List<StageEntry> STAGES = new ArrayList<>();
    /**
     * One-element int arrays act as mutable counters per anchor, counting how many stages were
     * placed after it.
     */
    private static final Map<DamageStage, int[]> AFTER_COUNTS = new HashMap<>();
    private static final Map<DamageStage, int[]> BEFORE_COUNTS = new HashMap<>();

    private DamagePipeline() {}

    /**
     * Initialize pipeline with all built-in stages.
     * Called once during mod initialization.
     */
    public static void init() {
        // Execution follows priority. Registration order only breaks ties between equal
        // priorities.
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
     * Register a stage at its built-in priority.
     * If a stage with the same priority already exists, this one is appended.
     */
    public static void registerStage(DamageStage stage) {
        addEntry(stage, stage.priority());
    }

    /**
     * Register a stage anchored relative to an existing stage.
     * Multiple stages anchored to the same target are
     * assigned incrementing 0.1 offsets to maintain registration order.
     */
    public static void registerStage(DamageStage stage, StageOrder order) {
        // Uses the anchor's effective priority if it is registered, else its built-in one, so a
        // stage can anchor to another anchored stage.
        float anchorPriority = getPriority(order.anchor);
        float effectivePriority;

        if (order.after) {
            int count = AFTER_COUNTS.computeIfAbsent(order.anchor, k -> new int[]{0})[0]++;
            // With anchor 50, the first stage gets 50.1 and the second 50.2. Ten stages reach 51.0
            // and tie the next integer slot.
            effectivePriority = anchorPriority + 0.1f * (count + 1);
        } else {
            int count = BEFORE_COUNTS.computeIfAbsent(order.anchor, k -> new int[]{0})[0]++;
            // Mirrors the after case: 49.9, then 49.8.
            effectivePriority = anchorPriority - 0.1f * (count + 1);
        }

        addEntry(stage, effectivePriority);
    }

    private static float getPriority(DamageStage anchor) {
        for (StageEntry entry : STAGES) {
            if (entry.stage() == anchor) return entry.effectivePriority();
        }
        return anchor.priority();
    }

    private static void addEntry(DamageStage stage, float priority) {
        STAGES.add(new StageEntry(stage, priority));
        // Re-sorted on every add. List.sort is stable, so equal priorities keep registration
        // order.
        STAGES.sort(Comparator.comparingDouble(StageEntry::effectivePriority));
        debugLog("Registered stage: %s (effective priority %.1f)", stage.name(), priority);
    }

    /**
     * Execute all registered stages in priority order.
     * Only processes server-side damage (clients skip).
     */
    public static DamageContext execute(DamageContext context) {
        // The client gets the context back unprocessed, with isProcessed still false.
        if (context.defender().level().isClientSide()) {
            return context;
        }

        debugLog("=== DAMAGE PIPELINE START ===");
        debugLog("Attacker: %s, Defender: %s, Original: %.2f",
                context.hasAttacker() ? context.attacker().getName().getString() : "none",
                context.defender().getName().getString(),
                context.originalDamage());

        DamageContext current = context;

        for (StageEntry entry : STAGES) {
            DamageStage stage = entry.stage();
            // Each stage sees the context returned by the previous one. A skipped stage leaves it
            // unchanged.
            if (stage.shouldProcess(current)) {
                float beforeTotal = current.totalDamage();
                current = stage.process(current);
                float afterTotal = current.totalDamage();

                if (DEBUG) {
                    // This logs the built-in int priority, not the effective float one.
                    debugLog("[P%d] %s: %.2f → %.2f",
                            stage.priority(), stage.name(), beforeTotal, afterTotal);
                }
            }
        }

        debugLog("Final total damage: %.2f", current.totalDamage());
        debugLog("=== DAMAGE PIPELINE END ===");

        // isProcessed becomes true only here, after all stages.
        return current.withProcessed(true);
    }

    private static void debugLog(String message, Object... args) {
        if (DEBUG) {
            System.out.printf("[DamagePipeline] " + message + "%n", args);
        }
    }
}
