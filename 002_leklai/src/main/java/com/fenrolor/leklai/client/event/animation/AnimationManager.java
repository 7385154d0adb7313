package com.fenrolor.leklai.client.event.animation;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.manager.CameraManager;
import com.fenrolor.leklai.client.util.AnimationUtil;
import com.fenrolor.leklai.client.util.ClientScheduler;
import com.fenrolor.leklai.common.component.cca.PlayerStanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.network.server.SkillKeyframePayloadC2S;
import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;
import com.zigythebird.playeranim.api.PlayerAnimationFactory;
import com.zigythebird.playeranimcore.animation.Animation;
import com.zigythebird.playeranimcore.animation.QueuedAnimation;
import com.zigythebird.playeranimcore.animation.RawAnimation;
import com.zigythebird.playeranimcore.animation.keyframe.event.CustomKeyFrameEvents;
import com.zigythebird.playeranimcore.animation.keyframe.event.data.CustomInstructionKeyframeData;
import com.zigythebird.playeranimcore.animation.layered.AnimationSnapshot;
import com.zigythebird.playeranimcore.animation.layered.modifier.AbstractFadeModifier;
import com.zigythebird.playeranimcore.animation.layered.modifier.SpeedModifier;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonConfiguration;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;
import com.zigythebird.playeranimcore.bones.AdvancedBoneSnapshot;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;
import com.zigythebird.playeranimcore.easing.EasingType;
import com.zigythebird.playeranimcore.enums.PlayState;
import com.zigythebird.playeranimcore.event.EventResult;
import com.zigythebird.playeranimcore.math.Vec3f;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_742;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public class AnimationManager {
    /**
     * SIT_LAYER_ID and SIT_ANIMATION are the same id. One names a layer and the other an animation
     * resource.
     */
    private static final class_2960 SKILL_LAYER_ID = Leklai.id("skill");
    private static final class_2960 CC_LAYER_ID = Leklai.id("cc");
    private static final class_2960 NETWORK_LAYER_ID = Leklai.id("network");
    private static final class_2960 SIT_LAYER_ID = Leklai.id("sit");

    private static final class_2960 SIT_ANIMATION = Leklai.id("sit");
    private static final class_2960 STAND_ANIMATION = Leklai.id("stand");

    /**
     * By these values the layers rank CC (2000), skill (1500), sit (1000), network (900).
     */
    private static final int PRIORITY_NETWORK = 900;
    private static final int PRIORITY_SIT = 1000;
    private static final int PRIORITY_SKILL = 1500;
    private static final int PRIORITY_CC = 2000;

    /**
     * This is one static flag shared by every player, not tracked per UUID. Only a sit start sets
     * it, and only the scheduler or a failed start clears it.
     */
    private static boolean inTransition = false;

    /**
     * The API is static. INSTANCE exists only to call the instance method
     * replaceAnimationWithFadeWithDuration.
     */
    private static final AnimationManager INSTANCE = new AnimationManager();
    /**
     * These maps are keyed by player UUID. Entries are removed on stop or when the skill layer is
     * found inactive.
     */
    private static final Map<UUID, class_243> lastRootBonePos = new HashMap<>();
    private static final Map<UUID, Animation> lastActiveAnimation = new HashMap<>();
    private static final Map<UUID, RootMotionState> rootMotionState = new HashMap<>();

    private enum RootMotionState {
        ACTIVE,
        FADING_BACK
    }

    private AnimationManager() {
    }

    public static void initialize() {
        // Every layer's handler returns STOP, so a layer plays only animations that are triggered
        // on it explicitly.
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                SKILL_LAYER_ID, PRIORITY_SKILL,
                player -> new PlayerAnimationController(player, (controller, state, animSetter) -> PlayState.STOP)
        );

        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                CC_LAYER_ID, PRIORITY_CC,
                player -> new PlayerAnimationController(player, (controller, state, animSetter) -> PlayState.STOP)
        );

        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                NETWORK_LAYER_ID, PRIORITY_NETWORK,
                player -> new PlayerAnimationController(player, (controller, state, animSetter) -> PlayState.STOP)
        );

        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                SIT_LAYER_ID, PRIORITY_SIT,
                player -> new PlayerAnimationController(player, (controller, state, animSetter) -> PlayState.STOP)
        );

        CustomKeyFrameEvents.CUSTOM_INSTRUCTION_KEYFRAME_EVENT.register(
                (animationTick, controller, eventKeyFrame, animationData) -> {
                    // The event carries no player, so the local player is looked up on every
                    // keyframe.
                    class_742 gamePlayer = class_310.method_1551().field_1724;
                    if (gamePlayer == null) return EventResult.PASS;

                    PlayerAnimationController skillController = getSkillController(gamePlayer);
                    if (skillController == null || !skillController.isActive()) {
                        return EventResult.PASS;
                    }

                    // The event fires for keyframes from every controller. Only the local player's
                    // active skill layer forwards instructions, so other players' animations and
                    // other layers send no packets.
                    if (controller != skillController) {
                        return EventResult.PASS;
                    }

                    // The cast assumes every keyframe from this event is a
                    // CustomInstructionKeyframeData. Any other type throws ClassCastException out
                    // of the listener.
                    CustomInstructionKeyframeData instructionKeyFrame = (CustomInstructionKeyframeData) (Object) eventKeyFrame;
                    SkillKeyframePayloadC2S.send(instructionKeyFrame.getInstructions());

                    return EventResult.PASS;
                }
        );
    }

    /* ========================================
     * CAST ACTION SYSTEM
     * Full-body skill animations with root motion support
     * ======================================== */

    public static void startCastActionAnimation(class_2960 animationId, float speed, int startFromTick) {
        // The default blend-in is 4 ticks.
        startCastActionAnimation(animationId, speed, startFromTick, 4);
    }

    /**
     * Starts an action animation on the skill layer.
     *
     * @param animationId     The animation resource ID
     * @param speed           Animation speed multiplier (1.0 = normal speed)
     * @param startFromTick   Start from specific tick (0 = from beginning, >0 = skip first N ticks)
     * @param fadeInTicks     Number of ticks to blend into this animation (0 or less = instant snap, no blending)
     * @return True if animation started successfully, false otherwise
     */
    public static boolean startCastActionAnimation(class_2960 animationId, float speed, int startFromTick, int fadeInTicks) {
        class_742 player = class_310.method_1551().field_1724;
        if (player == null || animationId == null) return false;

        try {
            // Only a start from tick 0 clears the previous skill animation and the root-motion
            // tracking. A start with startFromTick > 0 keeps both.
            if (startFromTick == 0) stopCastActionAnimation();

            PlayerAnimationController controller = getSkillController(player);
            if (controller == null) return false;

            applySpeed(controller, speed);

            // There are three paths. Zero or fewer fade ticks snaps. A later start tick blends
            // with quad easing. A normal start blends with cubic easing.
            if (fadeInTicks <= 0) {
                // Try to get animation and create RawAnimation for startFromTick support
                Animation anim = PlayerAnimResources.getAnimation(animationId);
                if (anim != null) {
                    RawAnimation rawAnim = RawAnimation.begin().thenPlay(anim);
                    if (startFromTick > 0) {
                        // With standardFadeIn(0, LINEAR) + startFromTick (no blending)
                        float startAnimFrom = startFromTick * speed; // Convert tick to time
                        INSTANCE.replaceAnimationWithFadeWithDuration(controller, AbstractFadeModifier.standardFadeIn(0, EasingType.LINEAR), rawAnim, false, startAnimFrom, true);
                    } else {
                        // With standardFadeIn(0, LINEAR) (no blending)
                        controller.replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(0, EasingType.LINEAR), rawAnim, false);
                    }
                } else {
                    // Animation not found in resources - trigger it by id
                    controller.replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(0, EasingType.LINEAR), animationId);
                }
            } else if(startFromTick > 0) {
                Animation anim = PlayerAnimResources.getAnimation(animationId);
                if (anim != null) {
                    RawAnimation rawAnim = RawAnimation.begin().thenPlay(anim);

                    // The start time is startFromTick * speed. For example, tick 10 at speed 1.5
                    // gives 15.
                    float startAnimFrom = startFromTick * speed; // Convert tick to time

                    INSTANCE.replaceAnimationWithFadeWithDuration(
                            controller,
                            AbstractFadeModifier.standardFadeIn(
                                    fadeInTicks,
                                    EasingType.EASE_OUT_QUAD
                            ),
                            rawAnim,
                            false, // fadeFromNothing
                            startAnimFrom, // Start from specific time
                            true
                    );
                } else {
                    // Here too startFromTick is ignored, because the animation was not found as a
                    // resource.
                    controller.replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(fadeInTicks, EasingType.EASE_OUT_QUAD), animationId);
                }
            }
            // Standard fade-in with provided duration
            else controller.replaceAnimationWithFade(
                    AbstractFadeModifier.standardFadeIn(fadeInTicks, EasingType.EASE_OUT_CUBIC),
                    animationId
            );

            /*
             * Render the third-person model in first person during the skill animation.
             */
            controller.setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL);

            /*
             * Enable every first-person visibility flag.
             */
            controller.setFirstPersonConfiguration(
                    new FirstPersonConfiguration(true, true, true, true, true)
            );

            return true;
        } catch (Exception e) {
            Leklai.LOGGER.error("Failed to start action animation: {}", animationId, e);
            return false;
        }
    }

    /**
     * Stops the currently playing skill animation with fade out.
     */
    public static void stopCastActionAnimation() {
        class_742 player = class_310.method_1551().field_1724;
        if (player == null) return;

        // Tracking is cleared here so the next skill start takes a new root baseline.
        lastRootBonePos.remove(player.method_5667());
        lastActiveAnimation.remove(player.method_5667());
        rootMotionState.remove(player.method_5667());

        PlayerAnimationController controller = getSkillController(player);
        if (controller != null) {
            clearSpeed(controller);

            // Fade out gradually instead of stopping instantly
            if (controller.isActive()) {
                // A null animation with a fade modifier blends the current pose out over 8 ticks.
                // Root and body rotations are normalized so the blend takes the short way round.
                INSTANCE.replaceAnimationWithFadeWithDuration(
                        controller,
                        AbstractFadeModifier.standardFadeIn(8, EasingType.EASE_IN_QUAD),
                        null,
                        false, 0.0f, true
                );
            } else {
                controller.stop(); // If it wasn't playing anyway, kill it instantly
            }
        }
    }

    /**
     * Checks if a skill animation is currently playing.
     */
    public static boolean isCastActionAnimationPlaying() {
        class_742 player = class_310.method_1551().field_1724;
        if (player == null) return false;

        PlayerAnimationController controller = getSkillController(player);
        return controller != null && controller.isActive();
    }

    /**
     * Gets the current animation duration in ticks.
     */
    public static int getCurrentAnimationDuration() {
        class_742 player = class_310.method_1551().field_1724;
        if (player == null) return 0;

        PlayerAnimationController controller = getSkillController(player);
        if (controller != null && controller.isActive()) {
            QueuedAnimation running = controller.getCurrentAnimation();
            // The method returns 0 when no animation is active or nothing is queued.
            if (running == null) return 0;
            Animation anim = running.animation();
            if (anim != null) {
                // Casting to int drops the fraction. For example, a length of 20.9 returns 20.
                return (int) anim.length();
            }
        }
        return 0;
    }

    /* ========================================
     * NETWORK SKILL SYSTEM
     * For server-synced skill animations (from other players)
     * ======================================== */

    /**
     * Starts a skill animation from network packet (for other players).
     * Plays on the network layer, which gets no root motion.
     *
     * @param player       The player to animate
     * @param animationId  The animation resource ID
     * @param speed        Animation speed multiplier
     * @return True if animation started successfully
     */
    public static boolean startRemoteSkillAnimation(class_1657 player, class_2960 animationId, float speed) {
        if (player == null || animationId == null) return false;

        // Don't use this for local player
        if (player == class_310.method_1551().field_1724) return false;

        if (player instanceof class_742 clientPlayer) {
            try {
                PlayerAnimationController controller = getNetworkController(clientPlayer);
                if (controller == null) return false;

                applySpeed(controller, speed);
                controller.triggerAnimation(animationId);

                // Remote players keep the vanilla first-person mode, unlike the skill layer's
                // third-person model.
                controller.setFirstPersonMode(FirstPersonMode.VANILLA);

                return true;
            } catch (Exception e) {
                Leklai.LOGGER.error("Failed to start network animation for {}: {}", player.method_5477().getString(), animationId, e);
                return false;
            }
        }
        return false;
    }

    /**
     * Stops the network skill animation for a specific player.
     *
     * @param player The player to stop animation for
     */
    public static void stopRemoteSkillAnimation(class_1657 player) {
        if (player == null) return;
        if (player == class_310.method_1551().field_1724) return;
        if (!(player instanceof class_742 clientPlayer)) return;

        PlayerAnimationController controller = getNetworkController(clientPlayer);
        if (controller != null) {
            clearSpeed(controller);
            controller.stop();
        }
    }

    /**
     * Checks if network skill animation is playing for a player.
     *
     * @param player The player to check
     * @return True if animation is playing
     */
    public static boolean isRemoteSkillAnimationPlaying(class_1657 player) {
        if (player == class_310.method_1551().field_1724) return false;
        if (player instanceof class_742 clientPlayer) {
            PlayerAnimationController controller = getNetworkController(clientPlayer);
            return controller != null && controller.isActive();
        }
        return false;
    }

    /* ========================================
     * CC SYSTEM (Crowd Control)
     * For custom CC animations
     * ======================================== */

    /**
     * Starts a CC animation on the CC layer.
     *
     * @param player       The player to animate
     * @param animationId  The animation resource ID
     * @param speed        Animation speed multiplier
     * @return True if animation started successfully
     */
    public static boolean startCCAnimation(class_1657 player, class_2960 animationId, float speed) {
        if (player == null || animationId == null) return false;
        if (player instanceof class_742 clientPlayer) {
            try {
                PlayerAnimationController controller = getCCController(clientPlayer);
                if (controller == null) return false;

                applySpeed(controller, speed);
                controller.triggerAnimation(animationId);

                // Enable Y-only body tracking when this is the local player
                CameraManager.getInstance().enableBodyTrackingYOnlyIfLocal(player, controller);

                return true;
            } catch (Exception e) {
                Leklai.LOGGER.error("Failed to start CC animation for {}: {}", player.method_5477().getString(), animationId, e);
                return false;
            }
        }
        return false;
    }

    /**
     * Stops the CC animation.
     *
     * @param player The player to stop animation for
     */
    public static void stopCCAnimation(class_1657 player) {
        // Unlike the network layer, the CC layer also applies to the local player.
        if (player instanceof class_742 clientPlayer) {
            PlayerAnimationController controller = getCCController(clientPlayer);
            if (controller != null) {
                clearSpeed(controller);
                controller.stop();
            }
        }
    }

    /**
     * Checks if CC animation is playing.
     *
     * @param player The player to check
     * @return True if animation is playing
     */
    public static boolean isCCAnimationPlaying(class_1657 player) {
        if (player instanceof class_742 clientPlayer) {
            PlayerAnimationController controller = getCCController(clientPlayer);
            return controller != null && controller.isActive();
        }
        return false;
    }


    /* ========================================
     * SIT SYSTEM
     * For toggle-able sitting animations
     * ======================================== */

    /**
     * Starts sit animation with fade in.
     *
     * @param player The player to sit
     * @return True if sit started successfully
     */
    public static boolean startSitAnimation(class_1657 player) {
        if (player == null) return false;
        if (player instanceof class_742 clientPlayer) {
            // While a sit fade-in is running, further sit requests are ignored.
            if (inTransition) return false;

            int fadeInTicks = 10;

            try {
                PlayerAnimationController controller = getSitController(clientPlayer);
                if (controller == null) return false;

                Animation sitAnim = PlayerAnimResources.getAnimation(SIT_ANIMATION);
                if (sitAnim == null) return false;

                // The flag is set only after the controller and the animation are both found, so
                // the early returns above cannot leave it stuck.
                inTransition = true;
                // The last frame is held, so the sit pose stays until the stand animation replaces
                // it.
                RawAnimation rawAnim = RawAnimation.begin().thenPlayAndHold(sitAnim);
                controller.replaceAnimationWithFade(
                        AbstractFadeModifier.standardFadeIn(fadeInTicks, EasingType.EASE_OUT_QUAD),
                        rawAnim, true
                );

                // Enable Y-only body tracking when this is the local player
                CameraManager.getInstance().enableBodyTrackingYOnlyIfLocal(player, controller);

                // The flag clears after the same 10 ticks as the fade-in, whether or not the
                // animation has finished.
                scheduleTransitionEnd(fadeInTicks);

                return true;
            } catch (Exception e) {
                Leklai.LOGGER.error("Failed to start sit animation for {}", player.method_5477().getString(), e);
                // Clearing the flag on failure keeps sitting from being locked out permanently.
                inTransition = false;
                return false;
            }
        }
        return false;
    }

    /**
     * Stops sit animation by playing the stand animation with fade in,
     * or stopping the sit layer if no stand animation exists.
     *
     * @param player The player to stand up
     */
    public static void stopSitAnimation(class_1657 player) {
        if (player instanceof class_742 clientPlayer) {
            // The stand path never sets the flag, so it is blocked only while a sit fade-in is
            // running.
            if (inTransition) return;

            PlayerAnimationController controller = getSitController(clientPlayer);
            if (controller != null) {
                Animation standAnim = PlayerAnimResources.getAnimation(STAND_ANIMATION);
                if (standAnim != null) {
                    // The stand animation plays once without holding, so the sit layer ends when
                    // it finishes.
                    controller.replaceAnimationWithFade(
                            AbstractFadeModifier.standardFadeIn(8, EasingType.EASE_OUT_QUAD),
                            RawAnimation.begin().thenPlay(standAnim),
                            false
                    );
                } else {
                    // With no stand resource, the layer stops at once with no blend.
                    controller.stop();
                }
            }
        }
    }

    /**
     * Toggles sit/stand animation state.
     *
     * @param player The player to toggle sit state
     */
    public static void toggleSit(class_1657 player) {
        // The sit or stand direction comes from the stance component, not from whether the sit
        // layer is playing.
        if (inTransition) return;

        PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.get(player);
        boolean isSitting = stance.isSitting();

        if (isSitting) stopSitAnimation(player);
        else startSitAnimation(player);
    }

    /**
     * Checks if sit animation is currently playing.
     *
     * @param player The player to check
     * @return True if animation is playing
     */
    public static boolean isSitAnimationPlaying(class_1657 player) {
        if (player instanceof class_742 clientPlayer) {
            PlayerAnimationController controller = getSitController(clientPlayer);
            return controller != null && controller.isActive();
        }
        return false;
    }

    /**
     * Checks if sit transition is in progress.
     * Used to prevent spam during animation transitions.
     *
     * @return True if in transition
     */
    public static boolean isInSitTransition() {
        return inTransition;
    }

    private static void scheduleTransitionEnd(int ticks) {
        ClientScheduler.schedule(ticks, () -> inTransition = false);
    }

    /* ========================================
     * BONE POSITION QUERY SYSTEM
     * For attaching particles, projectiles, FX to animated bones
     * ======================================== */

    /**
     * Computes the world position of a skill animation bone (on the "skill" layer).
     *
     * <p>Uses {@link PlayerAnimationController#get3DTransform(PlayerAnimBone)} to read
     * the bone transform and {@link PlayerAnimationController#getBonePosition} for the pivot position.
     * The total position is: {@code (getBonePosition() + bone.getPosX/Y/Z()) / 16.0}.
     *
     * <p>The result is transformed to world space using the player's interpolated position
     * and body yaw.
     *
     * @param player    The client player whose skill bone to query
     * @param boneName  The bone name (e.g., "rightItem", "head", "body")
     * @param tickDelta Interpolation delta for smooth position
     * @return World position of the bone, or null if the skill layer is not active
     *         or the bone cannot be computed
     */
    @Nullable
    public static class_243 computeSkillBoneOffset(class_1657 player, String boneName, float tickDelta) {
        return computeSkillBoneOffset(player, boneName, tickDelta, class_243.field_1353);
    }

    /**
     * Computes the world position of a skill animation bone with an additional offset.
     *
     * <p>The offset is added to the bone position in blocks before the body yaw
     * rotation is applied.
     *
     * @param player    The client player whose skill bone to query
     * @param boneName  The bone name (e.g., "rightItem", "head", "body")
     * @param tickDelta Interpolation delta for smooth position
     * @param offset    Offset in blocks added to the bone position
     * @return World position of the bone with offset, or null if inactive
     */
    @Nullable
    public static class_243 computeSkillBoneOffset(class_1657 player, String boneName, float tickDelta, class_243 offset) {
        return computeSkillBoneOffset(player, boneName, tickDelta, offset, false);
    }

    /**
     * Computes the world position of a skill animation bone with an additional offset.
     *
     * @param player    The client player whose skill bone to query
     * @param boneName  The bone name (e.g., "rightItem", "head", "body")
     * @param tickDelta Interpolation delta for smooth position
     * @param offset    Offset in blocks added to the bone position
     * @param useEndPoint If true, translates by the bone's rotated height to reach its end point.
     * @return World position of the bone with offset, or null if inactive
     */
    @Nullable
    public static class_243 computeSkillBoneOffset(class_1657 player, String boneName, float tickDelta, class_243 offset, boolean useEndPoint) {
        if (player instanceof class_742 clientPlayer) {
            return computeBoneOffset(getSkillController(clientPlayer), player, boneName, tickDelta, offset, useEndPoint);
        }
        return null;
    }

    /**
     * Computes the world position of a CC/grab animation bone (on the "cc" layer).
     * Used for grab effects that follow the player's body position and facing direction.
     *
     * <p>Same bone math as {@link #computeSkillBoneOffset(class_1657, String, float, class_243, boolean)}
     * with the end point enabled, but reads from the CC controller instead of the skill controller.
     *
     * @param player    The client player whose CC bone to query
     * @param boneName  The bone name (e.g., "item", "leftItem", "head", "body")
     * @param tickDelta Interpolation delta for smooth position
     * @return World position of the bone, or null if the CC layer is not active
     */
    @Nullable
    public static class_243 computeGrabBoneOffset(class_1657 player, String boneName, float tickDelta) {
        if (player instanceof class_742 clientPlayer) {
            // Grab queries always use the end point and never add an extra offset.
            return computeBoneOffset(getCCController(clientPlayer), player, boneName, tickDelta, class_243.field_1353, true);
        }
        return null;
    }

    /**
     * Shared bone position computation for any animation layer controller.
     *
     * @param controller the PlayerAnimationController to query
     * @param player     the player (for position/world transform)
     * @param boneName   the bone name
     * @param tickDelta  interpolation delta
     * @param offset     offset in blocks added to the bone position
     * @param useEndPoint If true, translates by the bone's rotated height to reach its end point.
     * @return world position of the bone, or null if controller is inactive or the computation fails
     */
    @Nullable
    public static class_243 computeBoneOffset(PlayerAnimationController controller, class_1657 player, String boneName, float tickDelta, class_243 offset, boolean useEndPoint) {
        // An inactive layer returns null before any bone is read. Callers must handle null.
        if (controller == null || !controller.isActive()) {
            return null;
        }

        try {
            // 1. Instantiate a container to receive the bone transform
            PlayerAnimBone bone = new PlayerAnimBone(boneName);

            // 2. Pull the raw Bone Rotation and model offsets
            controller.get3DTransform(bone);

            // 3. Pull the static Bone Pivot position (the model joint)
            Vec3f pivot = controller.getBonePosition(boneName);

            // 4. Calculate the player's world root alignment from position + interpolated body yaw
            class_243 playerPos = player.method_30950(tickDelta);
            // Yaw is interpolated by tickDelta between the two body-yaw fields, so the result
            // follows the rendered frame.
            float bodyYaw = class_3532.method_16439(tickDelta, player.field_6220, player.field_6283);
            // The 90 degree shift sets the model axes. At bodyYaw 0, cos is 0 and sin is 1, so the
            // world X offset is -totalZ and the world Z offset is totalX.
            float yawRad = (float) Math.toRadians(bodyYaw + 90.0f);

            float cosYaw = class_3532.method_15362(yawRad);
            float sinYaw = class_3532.method_15374(yawRad);

            // 5. Total Model Offset = Controller Pivot + Bone Base Position
            // Converted from Bedrock pixels (16 pixels = 1 block) to world blocks
            float totalX = (pivot.x() + bone.getPosX()) / 16.0f;
            // For example, pivot Y 24 plus bone Y 0 gives 24 / 16 = 1.5 blocks above the player
            // position.
            float totalY = (pivot.y() + bone.getPosY()) / 16.0f;
            float totalZ = (pivot.z() + bone.getPosZ()) / 16.0f;

            if (useEndPoint) {
                AnimationUtil.BoneDimensions dims = AnimationUtil.getBoneDimensions(boneName, bone);
                // Only bones with a positive height get the end-point shift. Height 0 leaves the
                // pivot position.
                if (dims.height() > 0) {
                    // 1. Create a vector pointing DOWN along the Y-axis
                    Vector3f endOffset = new Vector3f(0, -dims.height(), 0);

                    // 2. Rotate that vector using the bone's current animation rotation
                    Quaternionf rotation = new Quaternionf().rotateZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX());
                    // The downward vector is rotated in Z, Y, X order by the bone's current
                    // rotation, so the end point follows the animated limb.
                    rotation.transform(endOffset);

                    // 3. Add the rotated end offset
                    totalX += endOffset.x();
                    totalY += endOffset.y();
                    totalZ += endOffset.z();
                }
            }

            // 6. Apply the extra offset
            totalX += (float) offset.field_1352;
            totalY += (float) offset.field_1351;
            totalZ += (float) offset.field_1350;

            // 7. Construct rotated world position
            return new class_243(
                    playerPos.field_1352 + totalX * cosYaw - totalZ * sinYaw,
                    playerPos.field_1351 + totalY,
                    playerPos.field_1350 + totalX * sinYaw + totalZ * cosYaw
            );

        } catch (Exception e) {
            // Failures are logged only at debug level and return null.
            Leklai.LOGGER.debug("Failed to compute bone offset for '{}' on player {}", boneName, player.method_5477().getString());
            return null;
        }
    }

    /* ========================================
     * ROOT MOTION PROCESSING
     * Applies root bone movement
     * ======================================== */

    /**
     * Processes root bone movement during skill animations.
     * Applies the per-tick root bone delta, rotated by the player's yaw, to the player velocity.
     * While the root bone moves back toward its origin, no movement is applied to prevent snap-back.
     */
    public static void tickBodyRootMotion(class_742 player) {
        PlayerAnimationController controller = getSkillController(player);
        // When the skill layer is inactive, all per-player tracking is cleared so the next skill
        // starts from a fresh baseline.
        if (controller == null || !controller.isActive()) {
            lastRootBonePos.remove(player.method_5667());
            lastActiveAnimation.remove(player.method_5667());
            rootMotionState.remove(player.method_5667());
            return;
        }

        UUID playerUUID = player.method_5667();

        QueuedAnimation queued = controller.getCurrentAnimation();
        Animation currentAnim = queued != null ? queued.animation() : null;

        Animation lastAnim = lastActiveAnimation.get(playerUUID);
        // This is an identity comparison. Retriggering the same Animation instance does not count
        // as a change and gets no new baseline.
        boolean animationChanged = currentAnim != lastAnim;
        lastActiveAnimation.put(playerUUID, currentAnim);

        PlayerAnimBone rootBone = new PlayerAnimBone("root");
        controller.get3DTransform(rootBone);

        // Root offsets come in pixels and are converted at 16 per block. For example, 8 pixels
        // becomes 0.5 blocks.
        float boneX = rootBone.getPosX() / 16.0f;
        float boneY = rootBone.getPosY() / 16.0f;
        float boneZ = rootBone.getPosZ() / 16.0f;

        class_243 currentPos = new class_243(boneX, boneY, boneZ);

        // On the first active tick, or when the animation object changes, only a baseline is
        // stored. The jump between one animation's root position and the next is never turned into
        // motion.
        if (animationChanged) {
            lastRootBonePos.put(playerUUID, currentPos);
            rootMotionState.put(playerUUID, RootMotionState.ACTIVE);
            return;
        }

        // If no baseline exists, this falls back to currentPos, which gives a zero delta instead
        // of a jump from the origin.
        class_243 lastPos = lastRootBonePos.getOrDefault(playerUUID, currentPos);
        lastRootBonePos.put(playerUUID, currentPos);

        float deltaX = (float) (currentPos.field_1352 - lastPos.field_1352);
        float deltaY = (float) (currentPos.field_1351 - lastPos.field_1351);
        float deltaZ = (float) (currentPos.field_1350 - lastPos.field_1350);

        // Changes under 0.001 blocks on every axis return early. The baseline has already moved,
        // but the state stays as it was.
        boolean hasDelta = Math.abs(deltaX) >= 0.001f ||
                Math.abs(deltaY) >= 0.001f ||
                Math.abs(deltaZ) >= 0.001f;

        if (!hasDelta) return;

        double lastDistSq = lastPos.method_1027();
        double currentDistSq = currentPos.method_1027();
        // Shrinking means the root got closer to its origin this tick. The lastDistSq floor of
        // 0.001 (about 0.03 blocks) stops a root sitting near the origin from counting as
        // shrinking.
        boolean sizeShrinking = currentDistSq < lastDistSq && lastDistSq > 0.001;

        RootMotionState state = rootMotionState.getOrDefault(playerUUID, RootMotionState.ACTIVE);

        // Once fading back, no motion is applied until the root stops shrinking. The tick that
        // leaves FADING_BACK falls through and can apply motion in that same tick.
        if (state == RootMotionState.FADING_BACK) {
            if (!sizeShrinking) rootMotionState.put(playerUUID, RootMotionState.ACTIVE);
            else return;
        }

        // Entering FADING_BACK needs lastDistSq to drop by more than 5 percent in one tick. For
        // example, last 1.0 and current 0.90 starts fading back, while current 0.96 still moves
        // the player. Because the values are squared, 5 percent of lastDistSq is only about 2.5
        // percent of distance.
        if (sizeShrinking && currentDistSq < lastDistSq * 0.95) {
            rootMotionState.put(playerUUID, RootMotionState.FADING_BACK);
            return;
        }

        // This takes a different yaw source from computeBoneOffset, which interpolates body yaw
        // from two fields.
        float bodyRad = (float) Math.toRadians(player.method_36454());
        // The angle is -yaw - PI. At yaw 0, cos is -1 and sin is about 0, so worldDeltaX = -deltaX
        // and worldDeltaZ = -deltaZ.
        float cos = class_3532.method_15362(-bodyRad - (float)Math.PI);
        float sin = class_3532.method_15374(-bodyRad - (float)Math.PI);

        double worldDeltaX = deltaX * cos + deltaZ * sin;
        double worldDeltaZ = deltaX * -sin + deltaZ * cos;

        // A root with no vertical change keeps the player's current Y motion instead of forcing
        // zero, so falling or jumping is not cancelled.
        double worldDeltaY = deltaY != 0.0f ? deltaY : player.method_18798().field_1351;

        // Motion is applied only when some axis moves more than 0.01 blocks per tick. Deltas
        // between 0.001 and 0.01 update the baseline and state but do not move the player.
        if (Math.abs(deltaX) > 0.01f || Math.abs(deltaY) > 0.01f || Math.abs(deltaZ) > 0.01f) {
            player.method_18800(worldDeltaX, worldDeltaY, worldDeltaZ);
            player.field_6037 = true;
        }
    }

    /* ========================================
     * HELPER METHODS
     * ======================================== */

    /**
     * Gets the skill layer controller for a player.
     */
    @Nullable
    public static PlayerAnimationController getSkillController(class_742 player) {
        return (PlayerAnimationController) PlayerAnimationAccess.getPlayerAnimationLayer(player, SKILL_LAYER_ID);
    }

    /**
     * Gets the CC layer controller for a player.
     */
    @Nullable
    public static PlayerAnimationController getCCController(class_742 player) {
        return (PlayerAnimationController) PlayerAnimationAccess.getPlayerAnimationLayer(player, CC_LAYER_ID);
    }

    /**
     * Gets the network skill layer controller for a player.
     */
    @Nullable
    public static PlayerAnimationController getNetworkController(class_742 player) {
        return (PlayerAnimationController) PlayerAnimationAccess.getPlayerAnimationLayer(player, NETWORK_LAYER_ID);
    }

    /**
     * Gets the sit layer controller for a player.
     */
    @Nullable
    public static PlayerAnimationController getSitController(class_742 player) {
        return (PlayerAnimationController) PlayerAnimationAccess.getPlayerAnimationLayer(player, SIT_LAYER_ID);
    }

    /**
     * Applies speed modifier to the animation controller.
     *
     * @param controller The controller to modify
     * @param speed      Speed multiplier (1.0 = normal)
     */
    private static void applySpeed(PlayerAnimationController controller, float speed) {
        // The old speed modifier is removed first so modifiers never stack. A speed of 1.0 or any
        // value of 0 or less leaves no modifier, so the layer plays at normal speed.
        controller.removeModifierIf(modifier -> modifier instanceof SpeedModifier);
        if (speed != 1.0f && speed > 0) controller.addModifierLast(new SpeedModifier(speed));
    }

    /**
     * Clears speed modifier from the controller.
     *
     * @param controller The controller to clear
     */
    private static void clearSpeed(PlayerAnimationController controller) {
        controller.removeModifierIf(modifier -> modifier instanceof SpeedModifier);
    }


    /**
     * Replaces current animation with a new one applying a specific fade modifier and start offset.
     *
     *
     * @param controller    The animation controller.
     * @param fadeModifier  The exact fade configuration (duration and easing).
     * @param newAnimation  The animation to play next. Can be null to only fade out.
     * @param fadeFromNothing If true, the fade modifier is added even when the controller is inactive.
     * @param startAnimFrom The time to start the new animation from.
     */
    public void replaceAnimationWithFadeWithDuration(PlayerAnimationController controller, @NotNull AbstractFadeModifier fadeModifier,
                                                                @Nullable RawAnimation newAnimation, boolean fadeFromNothing, float startAnimFrom) {
        // Root rotation is not normalized by default
        replaceAnimationWithFadeWithDuration(controller, fadeModifier, newAnimation, fadeFromNothing, startAnimFrom, false);
    }

    /**
     * Replaces the current animation with a custom fade modifier, configurable start times,
     * and optional normalization of the root/body rotations in the transition snapshot.
     */
    public void replaceAnimationWithFadeWithDuration(
            PlayerAnimationController controller,
            @NotNull AbstractFadeModifier fadeModifier,
            @Nullable RawAnimation newAnimation,
            boolean fadeFromNothing,
            float startAnimFrom,
            boolean normalizeRootRotation
    ) {
        // Without an active animation there is nothing to snapshot. With fadeFromNothing the fade
        // is still added, but it has no transition pose.
        if (fadeFromNothing || controller.isActive()) {
            if (controller.isActive()) {
                Map<String, AdvancedBoneSnapshot> snapshots = new HashMap<>();
                // The cast requires the controller to implement BoneAccessor, or it throws
                // ClassCastException.
                Map<String, PlayerAnimBone> activeBones = ((BoneAccessor) controller).getActiveBones();

                for (PlayerAnimBone bone : activeBones.values()) {

                    // Only the root and body bones get normalized; others stay unchanged
                    if (normalizeRootRotation && (bone.getName().equals("root") || bone.getName().equals("body"))) {
                        PlayerAnimBone copy = new PlayerAnimBone(bone.getName());
                        // A copy is changed so the live bone's rotation stays as it is.
                        copy.copyOtherBone(bone);

                        // Wrap rotations into the -PI..PI range
                        copy.setRotX(normalizeAngle(bone.getRotX()));
                        copy.setRotY(normalizeAngle(bone.getRotY()));
                        copy.setRotZ(normalizeAngle(bone.getRotZ()));

                        snapshots.put(copy.getName(), new AdvancedBoneSnapshot(copy));
                    } else {
                        snapshots.put(bone.getName(), new AdvancedBoneSnapshot(bone));
                    }
                }

                fadeModifier.setTransitionAnimation(new AnimationSnapshot(snapshots));
            }

            // The fade is added after any existing modifiers, such as a speed modifier.
            controller.addModifierLast(fadeModifier);
        }

        // This always triggers, even with a null animation or when no fade was added.
        controller.triggerAnimation(newAnimation, startAnimFrom);
    }

    /**
     * Wraps a rotation angle into the -Math.PI to Math.PI range.
     */
    private static float normalizeAngle(float rad) {
        // Java's % keeps the sign of the dividend. For example, -7.0 % 2PI is about -0.72, so
        // results fall between -2PI and 2PI.
        rad %= ((float)Math.PI * 2.0f); // Normalizes to -2π through 2π
        // The two checks bring the value into -PI..PI, for example 4.0 becomes about -2.28.
        // Exactly PI is left unchanged.
        if (rad > (float)Math.PI) rad -= ((float)Math.PI * 2.0f);
        if (rad < -(float)Math.PI) rad += ((float)Math.PI * 2.0f);
        return rad;
    }
}
