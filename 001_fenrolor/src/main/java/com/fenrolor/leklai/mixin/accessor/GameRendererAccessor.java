/*
 * Mixin invoker interface that exposes three GameRenderer methods under invoke-prefixed names.
 * Cast a GameRenderer to this interface to call getFov, bobHurt or bobView from outside it.
 */
package com.fenrolor.leklai.mixin.accessor;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(GameRenderer.class)
public interface GameRendererAccessor {
    @Invoker("getFov")
    float invokeGetFov(Camera camera, float tickDelta, boolean changingFov);

    @Invoker("bobHurt")
    void invokeBobHurt(PoseStack matrices, float tickDelta);

    @Invoker("bobView")
    void invokeBobView(PoseStack matrices, float tickDelta);
}
