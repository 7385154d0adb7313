// Stand-in for Minecraft's DeltaTracker (net.minecraft.client.DeltaTracker): frame timing in ticks (50 ms each); the Timer computes it from the clock it is given.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    /**
     * No method here advances this Timer, so its deltas stay 0; Minecraft's Timer updates them
     * from the clock in advanceTime.
     */
    class Timer implements DeltaTracker {
        private static final float MS_PER_TICK = 50.0F;
        private float deltaTicks;
        private float deltaTickResidual;
        private float realtimeDeltaTicks;
        private float pausedDeltaTickResidual;
        private long lastMs;
        private boolean paused;

        public Timer(long startMs) {
            this.lastMs = startMs;
        }

        @Override
        public float getGameTimeDeltaTicks() { return deltaTicks; }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            if (!runsNormally) return 1.0F;
            return paused ? pausedDeltaTickResidual : deltaTickResidual;
        }

        @Override
        public float getRealtimeDeltaTicks() { return realtimeDeltaTicks; }
    }
}
