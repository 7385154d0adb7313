package com.fenrolor.leklai.mixin.accessor;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_757.class)
public interface GameRendererAccessor {
    @Invoker("method_3196")
    float invokeGetFov(class_4184 camera, float tickDelta, boolean changingFov);

    @Invoker("method_3198")
    void invokeBobHurt(class_4587 matrices, float tickDelta);

    @Invoker("method_3186")
    void invokeBobView(class_4587 matrices, float tickDelta);
}
