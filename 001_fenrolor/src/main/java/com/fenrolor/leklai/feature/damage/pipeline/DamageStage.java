package com.fenrolor.leklai.feature.damage.pipeline;

/**
 * Interface for damage pipeline stages.
 * Each stage receives a DamageContext and returns a modified DamageContext.
 */
public interface DamageStage {

    /**
     * Process damage through this stage.
     * @param context The current damage context
     * @return Modified damage context
     */
    DamageContext process(DamageContext context);

    /**
     * Get the name of this stage for debugging.
     * @return Stage name
     */
    String name();

    /**
     * Optional: Check if this stage should process the context.
     * Default returns true (always process).
     * @param context The damage context
     * @return true if this stage should run
     */
    default boolean shouldProcess(DamageContext context) {
        // By default the stage runs for every context. An override that returns false makes the
        // pipeline pass the context on unchanged and unlogged.
        return true;
    }
}
