package com.fenrolor.leklai.system.damage;

import com.fenrolor.leklai.Leklai;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Executes modifiers in priority order
 */
public final class CombatModifierRegistry {
    private static final boolean DEBUG = false;

    /**
     * The priority is a float so that relative registrations can sit between integer priorities.
     */
    private record Entry(CombatModifier modifier, float effectivePriority) {}

    private static final List<Entry> MODIFIERS = new ArrayList<>();
    /**
     * A one-element int array serves as a mutable per-anchor counter. Counts are never reset, so
     * each later registration against the same anchor moves further out.
     */
    private static final Map<CombatModifier, int[]> AFTER_COUNTS = new HashMap<>();
    private static final Map<CombatModifier, int[]> BEFORE_COUNTS = new HashMap<>();

    private CombatModifierRegistry() {}

    /**
     * Initialize all default modifiers
     */
    public static void init() {
        // Environmental modifiers
        register(CombatModifiers.RAIN_PENALTY);
        // Call order here does not decide run order. Each modifier's priority does.
        register(CombatModifiers.NIGHT_MONSTER);

        // Critical multipliers
        register(CombatModifiers.CRITICAL);

        // Attack angle multipliers
        register(CombatModifiers.DOWN_ATTACK);
        register(CombatModifiers.BACK_ATTACK);
    }

    /**
     * Register a modifier (using its default priority)
     */
    public static void register(CombatModifier modifier) {
        addEntry(modifier, modifier.priority());
    }

    /**
     * Register a modifier with explicit positioning relative to an existing anchor.
     * Multiple registrations with the same anchor stack in registration order.
     *
     * @param modifier The modifier to register
     * @param order    Specifies anchor and position (before or after)
     */
    public static void register(CombatModifier modifier, ModifierOrder order) {
        float anchorPriority = getPriority(order.anchor);
        float effectivePriority;

        if (order.after) {
            // Post-increment returns the old count. With an anchor at 10, successive after
            // registrations get 10.1, 10.2 and so on, and the tenth reaches 11.0, tying with an
            // integer priority of 11.
            int count = AFTER_COUNTS.computeIfAbsent(order.anchor, k -> new int[]{0})[0]++;
            effectivePriority = anchorPriority + 0.1f * (count + 1);
        } else {
            int count = BEFORE_COUNTS.computeIfAbsent(order.anchor, k -> new int[]{0})[0]++;
            effectivePriority = anchorPriority - 0.1f * (count + 1);
        }

        addEntry(modifier, effectivePriority);
    }

    /**
     * An anchor that has not been registered falls back to its declared priority.
     */
    private static float getPriority(CombatModifier anchor) {
        for (Entry entry : MODIFIERS) {
            if (entry.modifier() == anchor) {
                return entry.effectivePriority();
            }
        }
        return anchor.priority();
    }

    private static void addEntry(CombatModifier modifier, float priority) {
        MODIFIERS.add(new Entry(modifier, priority));
        // Re-sorted on every add. List.sort is stable, so equal priorities keep their registration
        // order.
        MODIFIERS.sort(Comparator.comparingDouble(Entry::effectivePriority));
        debugLog("Registered: %s (priority %.1f)", modifier.name(), priority);
    }

    /**
     * Get sorted list of modifiers by effective priority (for damage pipeline)
     *
     * @return Modifiers sorted by effective priority
     */
    public static List<CombatModifier> getSortedModifiers() {
        // Returns an unmodifiable snapshot built on each call.
        return MODIFIERS.stream().map(Entry::modifier).toList();
    }

    private static void debugLog(String msg, Object... args) {
        if (DEBUG) {
            Leklai.LOGGER.info("[COMBAT_REGISTRY] " + msg, args);
        }
    }
}
