/*
 * Draws translucent copies of players at their stored trail positions. init registers one callback
 * that ticks AvatarTrailManager after every client tick and one render callback that walks the
 * world's players and draws each trail that has one. The two player models are shared by every
 * trail, so each trail sets the model's layer flags, animation state and bone pose right before
 * its own draw.
 */
package com.fenrolor.leklai.client.renderer;

import com.fenrolor.leklai.client.manager.AvatarTrailManager;
import com.fenrolor.leklai.client.util.AvatarTrail;
import com.fenrolor.leklai.client.util.TrailBoneCapture;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_10055;
import net.minecraft.class_12249;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5602;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_7920;
import net.minecraft.class_9848;

/**
 * Renders ghost trails for ALL players (local + remote) with active trails.
 * Hooks into AFTER_ENTITIES so it renders alongside entity models.
 */
@Environment(EnvType.CLIENT)
public final class AvatarTrailRenderer {

    /**
     * Null until the first render callback passes the world check; ensureModels then builds them
     * once and they are reused for all later frames.
     */
    private static class_591 slimModel;
    private static class_591 wideModel;
    private static boolean initialized = false;

    private AvatarTrailRenderer() {}

    /**
     * Call once only. Each call registers another tick and render callback, so a second call would
     * tick trails twice per client tick and draw each trail twice.
     */
    public static void init() {
        // Tick trails every client tick
        ClientTickEvents.END_CLIENT_TICK.register(client -> AvatarTrailManager.tick());

        WorldRenderEvents.AFTER_ENTITIES.register((WorldRenderContext context) -> {
            var mc = class_310.method_1551();
            // Nothing is drawn while either client field is null, which also keeps ensureModels
            // from running before then.
            if (mc.field_1687 == null || mc.field_1724 == null) return;

            ensureModels(mc);

            class_4184 camera = context.gameRenderer().method_19418();
            class_4587 poseStack = context.matrices();
            // The cast assumes the context's consumer source is a class_4597.class_4598 and throws
            // ClassCastException otherwise.
            class_4597.class_4598 bufferSource = (class_4597.class_4598) context.consumers();
            float partialTick = mc.method_61966().method_60637(false);

            // Render trails for all players (including self in 3rd person)
            boolean isFirstPerson = mc.field_1690.method_31044().method_31034();

            for (class_742 player : mc.field_1687.method_18456()) {
                if (!AvatarTrailManager.hasTrails(player.method_5628())) continue;

                // Skip local player in FPP (they can't see themselves)
                if (player == mc.field_1724 && isFirstPerson) continue;

                renderPlayerTrails(player, poseStack, bufferSource, camera, partialTick);
            }
        });
    }

    private static void ensureModels(class_310 mc) {
        if (initialized) return;
        slimModel = new class_591(
                mc.method_31974().method_32072(class_5602.field_27581), true);
        wideModel = new class_591(
                mc.method_31974().method_32072(class_5602.field_27577), false);
        initialized = true;
    }

    /**
     * Skips trails younger than age 2 and trails whose alpha is at or below 0.01. Example: a trail
     * at x 105.5, seen from a camera at x 100, is translated by 5.5. A bodyRot of 30 gives a 150
     * degree turn before the -1, -1, 1 scale flips X and Y.
     */
    private static void renderPlayerTrails(class_742 player, class_4587 poseStack,
                                            class_4597 bufferSource,
                                            class_4184 camera, float partialTick) {
        List<AvatarTrail> trails = AvatarTrailManager.getTrails(player.method_5628());
        if (trails.isEmpty()) return;

        class_243 camPos = camera.method_71156();

        for (AvatarTrail trail : trails) {
            if (trail.age < 2) continue;

            float alpha = trail.getAlpha(partialTick);
            if (alpha <= 0.01f) continue;

            class_591 model = (trail.skin.comp_1629() == class_7920.field_41122)
                    ? slimModel : wideModel;

            // This push is matched by the pop at the end of the loop body. Every continue runs
            // before the push, so no skipped trail leaves a transform on the stack.
            poseStack.method_22903();

            double rx = trail.x - camPos.field_1352;
            double ry = trail.y - camPos.field_1351;
            double rz = trail.z - camPos.field_1350;
            poseStack.method_22904(rx, ry, rz);
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(180f - trail.bodyRot));
            poseStack.method_22905(-1f, -1f, 1f);

            float bodyScale = 0.9375f;
            poseStack.method_22905(bodyScale, bodyScale, bodyScale);
            poseStack.method_46416(0f, -1.501f, 0f);

            // Set carried bone poses from captured player state
            setupModelPose(model, trail);

            // Only alpha varies between trails; the other three arguments are the constants 0.6f,
            // 0.8f and 1.0f.
            int color = class_9848.method_61318(alpha, 0.6f, 0.8f, 1.0f);
            class_4588 buffer = bufferSource.method_73477(
                    class_12249.method_76000(trail.skin.comp_1626().comp_3627()));

            model.method_62100(poseStack, buffer, 0xF000F0, class_4608.field_21444, color);

            poseStack.method_22909();
        }
    }

    /**
     * Layer visibility is written for every trail because the model is shared, so one trail's
     * hidden layer cannot carry over to the next. A new state object is made on each call, and the
     * fields set to false or 0 stay the same whatever the player was doing.
     */
    private static void setupModelPose(class_591 model, AvatarTrail trail) {
        model.field_3482.field_3665 = trail.showLeftPants;
        model.field_3479.field_3665 = trail.showRightPants;
        model.field_3484.field_3665 = trail.showLeftSleeve;
        model.field_3486.field_3665 = trail.showRightSleeve;
        model.field_3483.field_3665 = trail.showJacket;
        model.field_3394.field_3665 = trail.showHat;

        class_10055 state = new class_10055();
        state.field_53447 = trail.yRot;
        state.field_53448 = trail.xRot;
        state.field_53450 = trail.walkAnimationPos;
        state.field_53451 = trail.walkAnimationSpeed;
        state.field_53414 = false;
        state.field_53410 = trail.isCrouching;
        state.field_63604 = 0;
        state.field_53328 = 0;
        state.field_53532 = trail.showCape;

        // Suppress bone capture while posing the trail model
        TrailBoneCapture.setSuppressCapture(true);
        model.method_62110(state);
        // Capture is switched back on right after method_62110, so only the posing of the trail
        // model is excluded.
        TrailBoneCapture.setSuppressCapture(false);

        // Override bones with the captured player pose stored in this trail
        if (trail.boneSnapshot != null) {
            // These overrides run after method_62110, so the snapshot wins over the pose taken
            // from the state. Without a snapshot the trail keeps that state-based pose.
            applyBonePose(model.field_3398, trail.boneSnapshot.head());
            applyBonePose(model.field_3391, trail.boneSnapshot.body());
            applyBonePose(model.field_3401, trail.boneSnapshot.rightArm());
            applyBonePose(model.field_27433, trail.boneSnapshot.leftArm());
            applyBonePose(model.field_3392, trail.boneSnapshot.rightLeg());
            applyBonePose(model.field_3397, trail.boneSnapshot.leftLeg());
        }
    }

    /**
     * Copies the three position values and the three rotation values from the snapshot bone onto
     * the model part.
     */
    private static void applyBonePose(class_630 part, AvatarTrail.BonePose pose) {
        part.field_3657 = pose.x();
        part.field_3656 = pose.y();
        part.field_3655 = pose.z();
        part.field_3654 = pose.xRot();
        part.field_3675 = pose.yRot();
        part.field_3674 = pose.zRot();
    }
}
