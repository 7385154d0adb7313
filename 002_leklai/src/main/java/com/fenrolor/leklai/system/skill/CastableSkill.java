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

/**
 * Interface for bindable skills that play casting animations.
 * Provides animation and phase information for movement locking and interruptibility.
 */
public interface CastableSkill extends MovementLock,
                                       MouseInputLock,
                                       SkillActivation,
                                       SkillSounds {

    /**
     * Whether this skill locks movement during casting.
     *
     * @return true if movement is locked
     */
    @Override
    default boolean shouldLockMovement() {
        // Movement stays free unless a skill overrides this.
        return false;
    }

    /**
     * Whether this skill can be interrupted during windup phase.
     *
     * @return true if interrupt window exists
     */
    default boolean canBeInterrupt() {
        // The manager honours this only while the cast is in the WINDUP phase. With the default of
        // false, a castable skill can never be interrupted.
        return false;
    }

    /**
     * Policy to evaluate before accepting the cast. Defaults to
     * {@link SkillProtectionPolicy#NONE}.
     *
     * @return the policy to evaluate before accepting the cast
     */
    default SkillProtectionPolicy getProtectionPolicy() {
        return SkillProtectionPolicy.NONE;
    }

    /**
     * Gets the animation identifier for casting.
     *
     * @return Animation ID or null if no animation
     */
    @Nullable
    default class_2960 getActionAnimation(class_1309 caster) {
        // When this is null, beginCastSkill starts no animation, plays no start sound and
        // schedules no phase transitions. The cast payload is still sent to the server.
        return null;
    }

    /**
     * Ticks used to fade into the cast animation.
     */
    default int getAnimationFadeInTicks(){return 4;}


    /**
     * Gets the animation playback speed (1.0 = normal speed).
     *
     * <p>Modifies how fast the animation plays and the
     * animation-dependent timings.
     *
     * @param caster Entity casting the skill
     * @return Animation speed multiplier (default: 1.0)
     */
    default float getAnimationSpeed(class_1309 caster) {
        // The manager divides the windup-skip ticks by this value and passes it to
        // SkillTimings.adjustForSpeed. A value of 0 or less leaves the skip ticks unscaled.
        return 1.0f;
    }

    /**
     * Legacy end-of-cast hook.
     *
     * @param caster Entity who cast the skill
     * @param level Skill level
     */
    @Deprecated
    default void onSkillEnd(class_1309 caster, int level) {
    }

    /**
     * Schedule actions to execute at specific animation ticks during casting.
     * Override to trigger effects (meteor spawn, projectile launch) at precise moments.
     *
     * @param level Skill level (actions can scale based on level)
     * @return List of actions with their trigger ticks (empty by default)
     */
    default List<ScheduledAction> getScheduledActions(int level) {
        // An empty list makes the default getTimings return null. The manager then falls back to
        // the animation data's timings, or to the animation-duration timer.
        return List.of();
    }

    /**
     * Functional interface for scheduled actions that receive a cast context.
     */
    @FunctionalInterface
    interface ContextAction {
        /**
         * Executes the scheduled action with the given context.
         *
         * @param ctx Cast context
         */
        void execute(SkillCastContext ctx);
    }

    /**
     * Represents a scheduled action at a specific animation tick.
     *
     * <p>Two variants are supported:
     * <ul>
     *   <li><b>BiConsumer:</b> {@code (caster, level) -> {}} via {@link #at(int, BiConsumer)}</li>
     *   <li><b>Context:</b> {@code ctx -> {}} via {@link #withContext(int, ContextAction)}</li>
     * </ul>
     *
     * @param tick Animation tick (20 ticks = 1 second at 1.0x animation speed)
     * @param action BiConsumer action receiving (caster, skill level)
     * @param contextAction Context action receiving SkillCastContext
     */
    record ScheduledAction(int tick, @Nullable BiConsumer<class_1309, Integer> action, @Nullable ContextAction contextAction) {

        /**
         * Same as at(tick, action): contextAction stays null, so only the BiConsumer variant is
         * set.
         */
        public ScheduledAction(int tick, BiConsumer<class_1309, Integer> action) {
            this(tick, action, null);
        }

        /**
         * Creates a scheduled action at the given animation tick using BiConsumer.
         *
         * @param tick Animation tick
         * @param action Action to execute
         * @return ScheduledAction instance
         */
        public static ScheduledAction at(int tick, BiConsumer<class_1309, Integer> action) {
            return new ScheduledAction(tick, action, null);
        }

        /**
         * Creates a scheduled action at the given animation tick (caster only, no level).
         *
         * @param tick Animation tick
         * @param action Action to execute with caster
         * @return ScheduledAction instance
         */
        public static ScheduledAction at(int tick, Consumer<class_1309> action) {
            // The adapter drops the level argument. The caster is passed through unchanged.
            return new ScheduledAction(tick, (player, level) -> action.accept(player), null);
        }

        /**
         * A no-op at tick 0. When it is the only entry, the default getTimings returns
         * SkillTimings.instant(0) instead of null.
         */
        public static ScheduledAction init() {
            return new ScheduledAction(0, (player, level) -> {
            }, null);
        }

        /**
         * Creates a range of scheduled actions (every tick).
         *
         * @param startTick Starting animation tick
         * @param endTick Ending animation tick (exclusive)
         * @param action Action to execute at each tick
         * @return List of ScheduledAction instances
         */
        public static List<ScheduledAction> range(int startTick, int endTick, BiConsumer<class_1309, Integer> action) {
            List<ScheduledAction> actions = new ArrayList<>();
            // endTick is exclusive, so range(2, 5, a) yields ticks 2, 3 and 4. When startTick >=
            // endTick the list is empty. Every entry shares the same action instance.
            for (int tick = startTick; tick < endTick; tick++) {
                actions.add(new ScheduledAction(tick, action, null));
            }
            return actions;
        }

        /**
         * Creates a range of scheduled actions (every tick, caster only).
         *
         * @param startTick Starting animation tick
         * @param endTick Ending animation tick (exclusive)
         * @param action Action to execute at each tick with caster
         * @return List of ScheduledAction instances
         */
        public static List<ScheduledAction> range(int startTick, int endTick, Consumer<class_1309> action) {
            // The single wrapping lambda is shared by every generated entry.
            return range(startTick, endTick, (player, level) -> action.accept(player));
        }

        /**
         * Creates a range of scheduled actions with interval (every N ticks).
         *
         * @param startTick Starting animation tick
         * @param endTick Ending animation tick (exclusive)
         * @param interval Ticks between each action
         * @param action Action to execute at each interval
         * @return List of ScheduledAction instances
         */
        public static List<ScheduledAction> range(int startTick, int endTick, int interval, BiConsumer<class_1309, Integer> action) {
            List<ScheduledAction> actions = new ArrayList<>();
            // interval must be positive; with 0 or less the tick never reaches endTick. Example:
            // range(0, 10, 3, a) yields ticks 0, 3, 6 and 9.
            for (int tick = startTick; tick < endTick; tick += interval) {
                actions.add(new ScheduledAction(tick, action, null));
            }
            return actions;
        }

        /**
         * Creates a range of scheduled actions with interval (every N ticks, caster only).
         *
         * @param startTick Starting animation tick
         * @param endTick Ending animation tick (exclusive)
         * @param interval Ticks between each action
         * @param action Action to execute at each interval with caster
         * @return List of ScheduledAction instances
         */
        public static List<ScheduledAction> range(int startTick, int endTick, int interval, Consumer<class_1309> action) {
            return range(startTick, endTick, interval, (player, level) -> action.accept(player));
        }

        /**
         * Creates a scheduled action with a cast context.
         *
         * @param tick Animation tick
         * @param action Action to execute with SkillCastContext
         * @return ScheduledAction instance
         */
        public static ScheduledAction withContext(int tick, ContextAction action) {
            // Only contextAction is set. For entries made by the factories, exactly one of the two
            // actions is non-null.
            return new ScheduledAction(tick, null, action);
        }

        /**
         * Creates a range of context-aware scheduled actions.
         *
         * @param startTick Starting animation tick
         * @param endTick Ending animation tick (exclusive)
         * @param action Context action to execute at each tick
         * @return List of ScheduledAction instances
         */
        public static List<ScheduledAction> rangeWithContext(int startTick, int endTick, ContextAction action) {
            List<ScheduledAction> actions = new ArrayList<>();
            // Same exclusive-end rule as range: rangeWithContext(2, 5, a) yields ticks 2, 3 and 4.
            for (int tick = startTick; tick < endTick; tick++) {
                actions.add(new ScheduledAction(tick, null, action));
            }
            return actions;
        }

        /**
         * Creates a range of context-aware scheduled actions with interval.
         *
         * @param startTick Starting animation tick
         * @param endTick Ending animation tick (exclusive)
         * @param interval Ticks between each action
         * @param action Context action to execute at each interval
         * @return List of ScheduledAction instances
         */
        public static List<ScheduledAction> rangeWithContext(int startTick, int endTick, int interval, ContextAction action) {
            List<ScheduledAction> actions = new ArrayList<>();
            // interval must be positive, as in range. Example: (1, 8, 3) yields ticks 1, 4 and 7.
            for (int tick = startTick; tick < endTick; tick += interval) {
                actions.add(new ScheduledAction(tick, null, action));
            }
            return actions;
        }

        /**
         * Returns the BiConsumer action if this uses that variant.
         *
         * @return Action consumer or null
         */
        @Nullable
        public BiConsumer<class_1309, Integer> action() {
            // Null for entries built by withContext or rangeWithContext.
            return action;
        }

        /**
         * Returns the ContextAction if this uses the context variant.
         *
         * @return Context action or null
         */
        @Nullable
        public ContextAction contextAction() {
            // Null for entries built by at, range, init or the two-argument constructor.
            return contextAction;
        }
    }


    /**
     * Gets animation timings for this skill.
     *
     * <p>By default, derives instant timings from {@link #getScheduledActions(int)},
     * completing at the latest scheduled tick. Returns null when there are no
     * scheduled actions.
     *
     * <p><b>Note:</b> Timings are defined at 1.0x animation speed.
     * They are adjusted by {@code getAnimationSpeed()} during activation.
     *
     * <p><b>Example:</b> Instant skill with manual timing
     * <pre>{@code
     * @Override
     * public SkillTimings getTimings(int level) {
     *     return SkillTimings.instant(16);  // Completes at tick 16 (0.8s at 1.0 speed)
     * }
     * }</pre>
     *
     * @param level Skill level (timings can scale based on level)
     * @return SkillTimings or null if no timing data
     */
    @Nullable
    default SkillTimings getTimings(int level) {
        // Auto-generate SkillTimings from getScheduledActions()
        java.util.List<CastableSkill.ScheduledAction> actions = getScheduledActions(level);

        // Returning null here hands timing to the manager's fallbacks: first animation data, then
        // 75% / 100% of the animation duration.
        if (actions.isEmpty()) {
            return null; // No scheduled actions = no timings
        }

        // Find max tick (when skill completes)
        int maxTick = actions.stream()
                .mapToInt(CastableSkill.ScheduledAction::tick)
                .max()
                .orElse(0);

        // Create instant timings (completes when actions finish)
        return SkillTimings.instant(maxTick);
    }



    /**
     * Returns how many game ticks of the animation's start should be
     * skipped when this skill is activated as a chained follow-up from
     * another skill. When {@code 0} (the default), the skip value from the
     * animation data is used, if any.
     *
     * <p>This value is ignored when the new skill is activated without
     * chaining (i.e. not during the previous skill's recovery window).
     *
     * @return game ticks to skip, non-negative
     */
    default int getSkipWindupTicks() {
        // Because 0 means "defer to animation data", a skill cannot force a zero skip when its
        // animation data specifies a positive one.
        return 0;
    }


    /**
     * Whether this skill may be chained into from the recovery window of
     * the currently active skill.
     *
     * @return {@code true} if this skill may start as a chained follow-up
     */
    default boolean canBeChainedInto() {
        // Checked by SkillCastingManager.handleSkillInput before a chained dispatch.
        return true;
    }
}
