/*
 * Exposes the renderer's private method_3196, taking a camera, a tick delta and a flag and
 * returning a float.
 */
package com.fenrolor.leklai.mixin.accessor;

import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_757.class)
public interface GameRendererAccessor {
    @Invoker("method_3196")
    float invokeGetFov(class_4184 camera, float tickDelta, boolean changing);
}
