package com.fenrolor.leklai.system.damage.pipeline;

/**
 * A stage in the damage processing pipeline.
 *
 * Stages receive an immutable DamageContext, process it,
 * and return a NEW context (via withX() methods).
 */
public interface DamageStage {

    /**
     * Process the damage context and return a new context.
     * Must NOT mutate the input context.
     *
     * @param context Current damage context
     * @return NEW context with updated data
     */
    DamageContext process(DamageContext context);

    /**
     * Stage priority for execution ordering.
     * Lower numbers execute first.
     */
    int priority();

    /**
     * Human-readable stage name for debugging.
     */
    String name();

    /**
     * Whether this stage should process the given context.
     * Default: always process.
     *
     * @param context Current damage context
     * @return true if stage should process, false to skip
     */
    default boolean shouldProcess(DamageContext context) {
        // Runs for every context by default. Override to skip, for example when hasAttacker() is
        // false.
        return true;
    }
}
