/*
 * Each time an avatar with an active trail submits its main-arm item, two points on the item's
 * local Y axis are turned into camera-relative positions and handed to SwordTrailEvent with the
 * light value. The entity id comes from the tag set on the render state during extraction, so
 * sampling depends on that tag being present.
 */
package com.fenrolor.leklai.mixin.core.trail;

import com.fenrolor.leklai.client.event.SwordTrailEvent;
import com.fenrolor.leklai.client.renderer.state.TrailRenderStateData;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Samples the sword tip and base, relative to the camera, each time the held item is
 * submitted for rendering.
 */
@Mixin(value = ItemInHandLayer.class, priority = 2000)
public abstract class SwordTrailSamplerMixin {

    /**
     * Tip offset in the item's local space, with the base at the origin, so (0, 0.9, 0, 1) is
     * transformed by the same pose the item is drawn with.
     */
    @Unique
    private static final float SWORD_TIP_Y = 0.9f;

    /**
     * Injected just before the item's submit call, so the pose stack already holds the full arm
     * and item transform used for drawing.
     */
    @Inject(
            method = "submitArmWithItem",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/item/ItemStackRenderState;submit(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;III)V"
            )
    )
    private void leklai$sampleSwordTrailPoint(ArmedEntityRenderState renderState, ItemStackRenderState itemStackRenderState, ItemStack itemStack, HumanoidArm arm, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int light, CallbackInfo ci) {
        if (arm != renderState.mainArm) return; // only the main arm's item carries the trail

        int playerId = TrailRenderStateData.getEntityId(renderState);
        // -1 marks a state that carries no entity id tag.
        if (playerId == -1) return;
        if (!SwordTrailEvent.hasActiveTrail(playerId)) return;

        Matrix4f pose = poseStack.last().pose();
        // w = 1 so the pose's translation is applied as well as its rotation.
        var baseVec = new Vector4f(0, 0, 0, 1);
        var tipVec = new Vector4f(0, SWORD_TIP_Y, 0, 1);
        pose.transform(baseVec);
        pose.transform(tipVec);

        // pose is camera-relative, as SwordTrailEvent keeps its samples (moved with the camera in doCameraOffset)
        Vec3 base = new Vec3(baseVec.x, baseVec.y, baseVec.z);
        Vec3 tip = new Vec3(tipVec.x, tipVec.y, tipVec.z);

        SwordTrailEvent.samplePoint(playerId, tip, base, light);
    }
}
