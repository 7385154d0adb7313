/*
 * Runs client actions a set number of ticks later: schedule stamps each task with a target tick,
 * and tick advances the counter and runs every due task in target-tick order. Tasks due on the
 * same tick run in no guaranteed order.
 */
package com.fenrolor.leklai.client.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

public final class ClientScheduler {
    private static final PriorityQueue<ScheduledTask> QUEUE_TASK = new PriorityQueue<>(Comparator.comparingLong(ScheduledTask::executionTick));
    /**
     * Holds tasks scheduled from inside a running action. They join the queue only after the drain
     * loop ends, so a zero-delay task added during tick runs on the next tick, not in the same
     * loop.
     */
    private static final List<ScheduledTask> SCHEDULED_TASKS = new ArrayList<>();
    private static long tickCount = 0;
    private static boolean ticking = false;

    public static void schedule(int ticks, Runnable action) {
        ScheduledTask task = new ScheduledTask(tickCount + ticks, action);
        if (ticking) {
            SCHEDULED_TASKS.add(task);
        } else {
            QUEUE_TASK.offer(task);
        }
    }

    public static void tick() {
        ticking = true;
        tickCount++;

        while (!QUEUE_TASK.isEmpty()) {
            ScheduledTask task = QUEUE_TASK.peek();
            if (task == null || task.executionTick > tickCount) {
                break;
            }
            QUEUE_TASK.poll();
            task.action.run();
        }

        ticking = false;

        if (!SCHEDULED_TASKS.isEmpty()) {
            QUEUE_TASK.addAll(SCHEDULED_TASKS);
            SCHEDULED_TASKS.clear();
        }
    }

    private record ScheduledTask(long executionTick, Runnable action) {
    }
}
