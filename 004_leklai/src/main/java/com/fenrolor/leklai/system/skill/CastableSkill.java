/*
 * Supplies default behavior for skills that are cast: animation speed and animation, movement
 * lock, interruption and chaining flags, and a timeline of actions keyed to ticks. A skill
 * describes its cast by returning ScheduledAction entries from getScheduledActions, built with the
 * at, range and withContext factories. getTimings derives the cast length from the latest tick in
 * that list. Each factory-built entry carries either a caster-and-level callback or a callback
 * taking a SkillCastContext, leaving the other null.
 */
package com.fenrolor.leklai.system.skill;

import com.fenrolor.leklai.common.api.entity.MouseInputLock;
import com.fenrolor.leklai.common.api.entity.MovementLock;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.class_1309;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;

public interface CastableSkill extends MovementLock, MouseInputLock, SkillActivation, SkillSounds {
    /**
     * Returns 1.0 for every caster; override this to vary the speed per caster.
     */
    default float getAnimationSpeed(class_1309 caster) {
        return 1.0f;
    }

    /**
     * Returns false unless a skill overrides it, so movement is not locked during a cast by
     * default.
     */
    @Override
    default boolean shouldLockMovement() {
        return false;
    }

    default boolean canBeInterrupt() {
        return false;
    }

    /**
     * Null means no action animation is supplied by default.
     */
    @Nullable
    default class_2960 getActionAnimation(class_1309 caster) {
        return null;
    }

    default void onSkillEnd(class_1309 caster, int skillLevel) {
    }

    /**
     * An empty list makes getTimings return null.
     */
    default List<ScheduledAction> getScheduledActions(int skillLevel) {
        return List.of();
    }

    /**
     * Action executed(rare) which have SkillCastContext
     */
    @FunctionalInterface
    interface ContextAction {
        void execute(SkillCastContext context);
    }

    /**
     * A scheduled action with multiple creation patterns.
     *
     * @param tick          Game tick to execute on
     * @param action        Simple action (most common)
     * @param contextAction Action with cast context (rare)
     */
    record ScheduledAction(
            int tick,
            @Nullable BiConsumer<class_1309, Integer> action,
            @Nullable ContextAction contextAction
    ) {

        /**
         * Builds a simple action with no context action, giving the same result as at(tick,
         * action).
         */
        public ScheduledAction(int tick, BiConsumer<class_1309, Integer> action) {
            this(tick, action, null);
        }

        /**
         * The overload is chosen by lambda arity: a two-parameter lambda picks this BiConsumer
         * form, and a one-parameter lambda picks the Consumer form.
         */
        public static ScheduledAction at(int tick, BiConsumer<class_1309, Integer> action) {
            return new ScheduledAction(tick, action, null);
        }

        /**
         * Wraps the one-argument action, so the skill level passed at run time is ignored.
         */
        public static ScheduledAction at(int tick, Consumer<class_1309> action) {
            return new ScheduledAction(tick, (entity, level) -> action.accept(entity), null);
        }

        /**
         * A do-nothing entry at tick 0. A list holding only this entry still makes getTimings
         * return timings with a max tick of 0 instead of null.
         */
        public static ScheduledAction init() {
            return new ScheduledAction(0, (e, l) -> {
            }, null);
        }

        // ========================================
        // Batch Creation
        // ========================================

        public static List<ScheduledAction> range(int start, int end, BiConsumer<class_1309, Integer> action) {
            List<ScheduledAction> actions = new ArrayList<>();
            // The end is exclusive: range(2, 5, a) creates entries for ticks 2, 3 and 4, all
            // sharing the same action instance. A start at or past the end yields an empty list.
            for (int tick = start; tick < end; tick++) {
                actions.add(new ScheduledAction(tick, action, null));
            }
            return actions;
        }

        public static List<ScheduledAction> range(int start, int end, Consumer<class_1309> action) {
            return range(start, end, (entity, level) -> action.accept(entity));
        }

        public static List<ScheduledAction> range(int start, int end, int step, BiConsumer<class_1309, Integer> action) {
            List<ScheduledAction> actions = new ArrayList<>();
            // Ticks advance by step from start while below end; for example, start 0, end 10 and
            // step 3 give ticks 0, 3, 6 and 9.
            for (int tick = start; tick < end; tick += step) {
                actions.add(new ScheduledAction(tick, action, null));
            }
            return actions;
        }

        public static List<ScheduledAction> range(int start, int end, int step, Consumer<class_1309> action) {
            return range(start, end, step, (entity, level) -> action.accept(entity));
        }

        // ========================================
        // Context-Aware Pattern
        // ========================================

        public static ScheduledAction withContext(int tick, ContextAction action) {
            // Only contextAction is set here, so action() returns null for these entries.
            return new ScheduledAction(tick, null, action);
        }

        public static List<ScheduledAction> rangeWithContext(int start, int end, ContextAction action) {
            List<ScheduledAction> actions = new ArrayList<>();
            for (int tick = start; tick < end; tick++) {
                actions.add(new ScheduledAction(tick, null, action));
            }
            return actions;
        }

        /**
         * Steps the same way as the non-context range; for example, start 1, end 8 and step 2 give
         * ticks 1, 3, 5 and 7.
         */
        public static List<ScheduledAction> rangeWithContext(int start, int end, int step, ContextAction action) {
            List<ScheduledAction> actions = new ArrayList<>();
            for (int tick = start; tick < end; tick += step) {
                actions.add(new ScheduledAction(tick, null, action));
            }
            return actions;
        }

        /**
         * The explicit accessors return the components unchanged but carry the Nullable
         * annotation, since the factories leave one of the two callbacks null.
         */
        @Nullable
        public BiConsumer<class_1309, Integer> action() {
            return action;
        }

        @Nullable
        public ContextAction contextAction() {
            return contextAction;
        }
    }

    @Nullable
    default SkillTimings getTimings(int skillLevel) {
        // Timings are rebuilt from the scheduled list on each call, so a level-dependent list
        // gives level-dependent timings.
        List<ScheduledAction> actions = getScheduledActions(skillLevel);
        if (actions.isEmpty()) {
            return null;
        }
        // The latest tick sets the length, whatever the list order; for example, actions at ticks
        // 12, 0 and 5 give instant(12). The orElse(0) fallback is not reached here because the
        // list is non-empty.
        int maxTick = actions.stream().mapToInt(ScheduledAction::tick).max().orElse(0);
        return SkillTimings.instant(maxTick);
    }

    /**
     * Zero by default, meaning no windup ticks are skipped.
     */
    default int getSkipWindupTicks() {
        return 0;
    }

    /**
     * Returns true unless a skill overrides it to refuse being chained into.
     */
    default boolean canBeChainedInto() {
        return true;
    }
}
