/*
 * Pairs a tick with an action to run at that tick: either an entity action that receives the
 * entity and tick, or a context action that receives the cast context. Each factory fills exactly
 * one of the two and leaves the other null. The range helpers expand one action into one entry per
 * tick of a half-open range.
 */
package com.fenrolor.leklai.feature.skill.plan;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

public record ScheduledSkillAction(
        int tick,
        @Nullable BiConsumer<LivingEntity, Integer> entityAction,
        @Nullable SkillAction contextAction
) {

    public static ScheduledSkillAction at(int tick, BiConsumer<LivingEntity, Integer> action) {
        return new ScheduledSkillAction(tick, action, null);
    }

    /**
     * Wraps a one-argument consumer, so the tick is dropped.
     */
    public static ScheduledSkillAction at(int tick, Consumer<LivingEntity> action) {
        return new ScheduledSkillAction(tick, (e, t) -> action.accept(e), null);
    }

    public static ScheduledSkillAction withContext(int tick, SkillAction action) {
        return new ScheduledSkillAction(tick, null, action);
    }

    /**
     * endTick is exclusive: range(2,5,a) gives entries for ticks 2, 3 and 4, and the list is empty
     * when startTick is at least endTick.
     */
    public static List<ScheduledSkillAction> range(int startTick, int endTick, BiConsumer<LivingEntity, Integer> action) {
        List<ScheduledSkillAction> list = new ArrayList<>();
        for (int t = startTick; t < endTick; t++) list.add(at(t, action));
        return list;
    }

    /**
     * Ticks advance by step up to but not including endTick: range(0,10,3,a) gives ticks 0, 3, 6
     * and 9.
     */
    public static List<ScheduledSkillAction> range(int startTick, int endTick, int step, BiConsumer<LivingEntity, Integer> action) {
        List<ScheduledSkillAction> list = new ArrayList<>();
        for (int t = startTick; t < endTick; t += step) list.add(at(t, action));
        return list;
    }

    /**
     * Same half-open range as range, but every entry holds the context action.
     */
    public static List<ScheduledSkillAction> rangeWithContext(int startTick, int endTick, SkillAction action) {
        List<ScheduledSkillAction> list = new ArrayList<>();
        for (int t = startTick; t < endTick; t++) list.add(withContext(t, action));
        return list;
    }
}
