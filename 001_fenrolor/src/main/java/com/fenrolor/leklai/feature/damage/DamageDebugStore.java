package com.fenrolor.leklai.feature.damage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * Static store for damage debug snapshots.
 * Uses a begin-record-commit lifecycle since DamageUtil methods are static.
 * Toggle-able via {@link #isCapturing()} - only records when capture is active.
 */
public final class DamageDebugStore {

    /**
     * Capacity of the ring buffer; once it is full, each commit drops the oldest event.
     */
    private static final int MAX_EVENTS = 50;
    private static final ArrayDeque<DamageEvent> EVENTS = new ArrayDeque<>();

    // Builder state for the current in-progress event
    private static final List<ModifierTrace> builderModifiers = new ArrayList<>();
    private static final List<StageTrace> builderStages = new ArrayList<>();
    private static final List<DetailTrace> builderDetails = new ArrayList<>();
    /**
     * Only this flag is volatile. The builder lists and the deque have no locking, so begin,
     * record and commit are expected to run on one thread.
     */
    private static volatile boolean capturing = false;
    private static @Nullable String builderAttacker;
    private static @Nullable String builderDefender;
    private static float builderOriginal;
    private static long builderTick;
    private static @Nullable BlockGeometryTrace builderBlockGeometry;

    private DamageDebugStore() {
    }

    /**
     * Whether debug capture is currently active.
     */
    public static boolean isCapturing() {
        return capturing;
    }

    /**
     * Enable or disable damage debug capture. Disabling resets the in-progress event.
     */
    public static void setCapturing(boolean v) {
        capturing = v;
        // Drops any half-built event so it cannot be committed after capture is switched back on;
        // events already in the buffer are kept.
        if (!v) {
            resetBuilder();
        }
    }

    /**
     * Toggle damage debug capture on/off.
     */
    public static void toggleCapturing() {
        setCapturing(!capturing);
    }

    /**
     * Get the number of events currently in the ring buffer.
     */
    public static int size() {
        return EVENTS.size();
    }

    // --- Builder lifecycle ---

    /**
     * Begin building a new event. Resets the builder state.
     */
    public static void beginEvent(@Nullable String attacker, String defender, float original, long tick) {
        // Overwrites any event still in progress and clears its traces.
        if (!capturing) return;
        builderAttacker = attacker;
        builderDefender = defender;
        builderOriginal = original;
        builderTick = tick;
        builderModifiers.clear();
        builderStages.clear();
        builderDetails.clear();
        builderBlockGeometry = null;
    }

    /**
     * Begin a new event only if none is already in progress.
     * Used by {@link com.fenrolor.leklai.feature.damage.DamageUtil#damageResistanceModifier}
     * to avoid clobbering an event that calculateDamage() started upstream.
     */
    public static void beginEventIfAbsent(@Nullable String attacker, String defender, float original, long tick) {
        if (!capturing) return;
        // A null builderDefender marks that no event is in progress; commitEvent and resetBuilder
        // both set it back to null.
        if (builderDefender == null) {
            beginEvent(attacker, defender, original, tick);
        }
    }

    /**
     * Record a modifier trace step.
     */
    public static void recordModifier(String name, float before, float after) {
        if (!capturing) return;
        builderModifiers.add(new ModifierTrace(name, before, after));
    }

    /**
     * Record a pipeline stage trace.
     */
    public static void recordStage(String stageName, float before, float after, Map<String, Float> breakdown) {
        if (!capturing) return;
        // The breakdown is copied so later changes by the caller do not alter the stored trace;
        // Map.copyOf rejects null keys or values.
        builderStages.add(new StageTrace(stageName, before, after, Map.copyOf(breakdown)));
    }

    /**
     * Record a descriptive detail string.
     */
    public static void recordDetail(String source, String message, Object... args) {
        if (!capturing) return;
        // Formatting runs only while capturing; a message whose specifiers do not match args
        // throws here.
        builderDetails.add(new DetailTrace(source, String.format(message, args)));
    }

    /**
     * Record block geometry data.
     */
    public static void recordBlockGeometry(float angleRad, float coneHalfRad, boolean wasInCone) {
        if (!capturing) return;
        builderBlockGeometry = new BlockGeometryTrace(angleRad, coneHalfRad, wasInCone);
    }

    /**
     * Commit the in-progress event to the ring buffer.
     */
    public static void commitEvent(float finalDamage) {
        // A commit with no begun event does nothing, as does one made after capture was switched
        // off mid-event.
        if (!capturing || builderDefender == null) return;

        var event = new DamageEvent(
                builderAttacker,
                builderDefender,
                builderOriginal,
                List.copyOf(builderModifiers),
                List.copyOf(builderStages),
                List.copyOf(builderDetails),
                finalDamage,
                builderTick,
                builderBlockGeometry
        );

        // With 50 events stored, the 51st commit evicts the oldest, so the size stays at 50.
        if (EVENTS.size() >= MAX_EVENTS) {
            EVENTS.pollFirst();
        }
        EVENTS.addLast(event);

        // Mark no event in progress
        builderDefender = null;
    }

    // --- Query ---

    public static List<DamageEvent> snapshot() {
        // Returns a copy, so callers can iterate it while later commits change the buffer.
        return new ArrayList<>(EVENTS);
    }

    public static void clear() {
        EVENTS.clear();
        resetBuilder();
    }

    private static void resetBuilder() {
        builderAttacker = null;
        builderDefender = null;
        builderOriginal = 0;
        builderTick = 0;
        builderModifiers.clear();
        builderStages.clear();
        builderDetails.clear();
        builderBlockGeometry = null;
    }

    /**
     * Trace of a single modifier's effect on damage.
     */
    public record ModifierTrace(String name, float before, float after) {
    }

    /**
     * Trace of a pipeline stage transformation.
     */
    public record StageTrace(String stageName, float before, float after, Map<String, Float> breakdown) {
    }

    /**
     * A descriptive detail from damage processing.
     */
    public record DetailTrace(String source, String message) {
    }

    /**
     * Block geometry data for shield block calculations.
     */
    public record BlockGeometryTrace(float angleRad, float coneHalfRad, boolean wasInCone) {
    }

    /**
     * A complete damage calculation event with all traces.
     */
    public record DamageEvent(
            @Nullable String attacker,
            String defender,
            float original,
            List<ModifierTrace> modifiers,
            List<StageTrace> stages,
            List<DetailTrace> details,
            float finalDamage,
            long gameTick,
            @Nullable BlockGeometryTrace blockGeometry
    ) {
    }
}
