package com.fenrolor.leklai.system.damage.pipeline;

/**
 * Positional ordering constraint for a {@link DamageStage} relative to another stage.
 *
 * <pre>
 *   DamagePipeline.registerStage(myStage, StageOrder.after(ARMOR_RESISTANCE));
 *   DamagePipeline.registerStage(myStage, StageOrder.before(ARMOR_RESISTANCE));
 * </pre>
 *
 * Offset magnitude is {@code 0.1} per registered stage anchored to the same target.
 * Stages anchored to the same target keep their registration order.
 * If many stages anchor to the same target, prefer absolute priorities instead to avoid
 * overlapping neighbouring stages.
 */
public final class StageOrder {

    /**
     * Package-private; DamagePipeline reads these fields directly.
     */
    final DamageStage anchor;
    final boolean after;

    /**
     * Instances are made only through after() and before().
     */
    private StageOrder(DamageStage anchor, boolean after) {
        this.anchor = anchor;
        this.after = after;
    }

    /** Place the stage immediately after the given anchor. */
    public static StageOrder after(DamageStage anchor) { return new StageOrder(anchor, true); }

    /** Place the stage immediately before the given anchor. */
    public static StageOrder before(DamageStage anchor) { return new StageOrder(anchor, false); }
}
