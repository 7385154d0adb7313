/*
 * Stores a per-render-state stunned flag under one Fabric data key, so code that holds only the
 * render state can check whether the entity was drawn as stunned.
 */
package com.fenrolor.leklai.client.renderer.state;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class StunRenderData {
    private static final RenderStateDataKey<Boolean> KEY =
            RenderStateDataKey.create(() -> "leklai:stunned");

    private StunRenderData() {}

    public static void set(LivingEntityRenderState state, boolean stunned)  {
        state.setData(KEY, stunned);
    }
    public static boolean get(LivingEntityRenderState state) {
        // A state that never had set called on it reads as not stunned.
        return state.getDataOrDefault(KEY, false);
    }
}
