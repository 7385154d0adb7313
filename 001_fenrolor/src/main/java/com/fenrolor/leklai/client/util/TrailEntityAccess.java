package com.fenrolor.leklai.client.util;

/**
 * The id of the entity a living entity render state was extracted from, so trail renderers can find
 * the trail that belongs to the state (added to {@code LivingEntityRenderState} by
 * {@code LivingEntityRendererMixin}; -1 = none).
 */
public interface TrailEntityAccess {
    /**
     * Returns -1 when the state belongs to no entity's trail.
     */
    int leklai$getTrailEntityId();

    /**
     * Set while the render state is extracted.
     */
    void leklai$setTrailEntityId(int entityId);
}
