package com.fenrolor.leklai.mixin.core.trail;

import com.fenrolor.leklai.client.manager.SwordTrailManager;
import com.fenrolor.leklai.client.util.TrailEntityAccess;

import net.minecraft.class_10426;
import net.minecraft.class_10444;
import net.minecraft.class_11659;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_989;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Samples the sword tip and base in world space each time the held item is
 * submitted for rendering.
 */
@Mixin(value = class_989.class, priority = 2000)
public abstract class SwordTrailSamplerMixin {

    @Unique
    private static final float SWORD_TIP_Y = 0.9f;

    @Inject(
            method = "method_4192",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_10444;method_65604(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;III)V"
            )
    )
    private void leklai$sampleSwordTrailPoint(class_10426 renderState, class_10444 itemStackRenderState, class_1799 itemStack, class_1306 arm, class_4587 poseStack, class_11659 submitNodeCollector, int light, CallbackInfo ci) {
        if (arm != renderState.field_55303) return; // only the main arm's item carries the trail

        int playerId = ((TrailEntityAccess) renderState).leklai$getTrailEntityId();
        if (playerId == -1) return;
        if (!SwordTrailManager.hasActiveTrail(playerId)) return;

        Matrix4f worldPosition = poseStack.method_23760().method_23761();
        var baseVec = new Vector4f(0, 0, 0, 1);
        var tipVec = new Vector4f(0, SWORD_TIP_Y, 0, 1);
        worldPosition.transform(baseVec);
        worldPosition.transform(tipVec);

        // pose is camera-relative; add the camera position to get world coordinates
        class_243 camPos = class_310.method_1551().field_1773.method_19418().method_71156();
        class_243 base = new class_243(baseVec.x + camPos.field_1352, baseVec.y + camPos.field_1351, baseVec.z + camPos.field_1350);
        class_243 tip = new class_243(tipVec.x + camPos.field_1352, tipVec.y + camPos.field_1351, tipVec.z + camPos.field_1350);

        SwordTrailManager.samplePoint(playerId, tip, base, light);
    }
}
