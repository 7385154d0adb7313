/*
 * Records which entity a living-entity render state came from, under one Fabric data key, so trail
 * rendering can look up per-entity data from the render state alone.
 */
package com.fenrolor.leklai.client.renderer.state;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class TrailRenderStateData {
    /**
     * Returned by getEntityId when no id was stored, so callers can tell an unset state from a
     * real entity id.
     */
    private static final int NO_ENTITY = -1;
    private static final RenderStateDataKey<Integer> ENTITY_ID = RenderStateDataKey.create(() -> "leklai:trail_entity_id");

    private TrailRenderStateData() {}

    public static void setEntityId(LivingEntityRenderState state, int entityId) {
        state.setData(ENTITY_ID, entityId);
    }

    public static int getEntityId(LivingEntityRenderState state) {
        return state.getDataOrDefault(ENTITY_ID, NO_ENTITY);
    }
}
