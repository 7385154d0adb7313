/*
 * Adds an int slot to each LivingEntityRenderState and exposes it through TrailEntityAccess as a
 * plain getter and setter pair.
 */
package com.fenrolor.leklai.mixin.core.trail;

import com.fenrolor.leklai.client.util.TrailEntityAccess;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(LivingEntityRenderState.class)
public abstract class LivingEntityRendererMixin implements TrailEntityAccess {
    /**
     * Holds -1 until the setter is first called.
     */
    @Unique
    private int leklai$trailEntityId = -1;

    @Override
    public int leklai$getTrailEntityId() {
        return leklai$trailEntityId;
    }

    @Override
    public void leklai$setTrailEntityId(int entityId) {
        this.leklai$trailEntityId = entityId;
    }
}
