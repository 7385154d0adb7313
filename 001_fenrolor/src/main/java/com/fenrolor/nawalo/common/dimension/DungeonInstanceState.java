/*
 * Tracks one dungeon run's progress through its ordered list of objectives. currentPhase indexes
 * that list, and phaseProgress counts matching events toward the current objective's count. Kill
 * and spawner-clear events advance only a phase whose objective type matches. Once the phase index
 * reaches the list size, the run is complete and no further event counts.
 */
package com.fenrolor.nawalo.common.dimension;

import com.fenrolor.nawalo.common.component.living.DungeonData;
import com.fenrolor.nawalo.common.component.living.DungeonObjective;

import org.jspecify.annotations.Nullable;

public final class DungeonInstanceState {

    private final DungeonData data;
    private int currentPhase = 0;
    private int phaseProgress = 0;

    public DungeonInstanceState(DungeonData data) {
        this.data = data;
    }

    public boolean recordKill() {
        return record(DungeonObjective.Type.KILL_QUOTA);
    }

    public boolean recordSpawnerCleared() {
        return record(DungeonObjective.Type.DESTROY_SPAWNERS);
    }

    /**
     * Returns true only when this event finishes a phase. Example: with a KILL_QUOTA objective of
     * count 3, kills one and two return false, and the third moves to the next phase, resets
     * progress to 0 and returns true. A DESTROY_SPAWNERS event during that phase changes nothing.
     */
    private boolean record(DungeonObjective.Type type) {
        if (isComplete()) return false;
        DungeonObjective obj = currentObjective();
        if (obj == null || obj.type() != type) return false;

        phaseProgress++;
        // A count of 0 or less completes the phase on its first matching event.
        if (phaseProgress >= obj.count()) {
            currentPhase++;
            phaseProgress = 0;
            return true;
        }
        return false;
    }

    public boolean isComplete() {
        return currentPhase >= data.objectives().size();
    }

    @Nullable
    public DungeonObjective currentObjective() {
        return isComplete() ? null : data.objectives().get(currentPhase);
    }

    public int currentPhase() { return currentPhase; }

    public int totalPhases() { return data.objectives().size(); }

    public int phaseProgress() { return phaseProgress; }

    /**
     * Returns 0 once every phase is complete.
     */
    public int phaseTarget() {
        return currentObjective() != null ? currentObjective().count() : 0;
    }
}
