package com.fenrolor.leklai.client.event.animation;

import com.fenrolor.leklai.client.util.ClientScheduler;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranimcore.animation.RawAnimation;
import com.zigythebird.playeranimcore.animation.layered.AnimationSnapshot;
import com.zigythebird.playeranimcore.animation.layered.modifier.AbstractFadeModifier;
import com.zigythebird.playeranimcore.animation.layered.modifier.SpeedModifier;
import com.zigythebird.playeranimcore.bones.AdvancedBoneSnapshot;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;
import com.zigythebird.playeranimcore.easing.EasingType;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.Nullable;

/**
 * PlayerAnimationLib helpers for {@link AnimationManager}: speed modifiers, fades that start from a
 * snapshot of the pose being replaced, and fading out an animation while it keeps playing.
 */
@Environment(EnvType.CLIENT)
public final class PalAnimHelper {
    private PalAnimHelper() {
    }

    /** Replaces any speed modifier with one for {@code speed} (none for 1.0 or a non-positive speed). */
    public static void applySpeed(PlayerAnimationController controller, float speed) {
        // Removing first keeps at most one speed modifier on the controller. A speed of 1.0, 0 or
        // below leaves none.
        controller.removeModifierIf(modifier -> modifier instanceof SpeedModifier);
        if (speed != 1.0f && speed > 0) controller.addModifierLast(new SpeedModifier(speed));
    }

    /** Removes the controller's speed modifier. */
    public static void clearSpeed(PlayerAnimationController controller) {
        controller.removeModifierIf(modifier -> modifier instanceof SpeedModifier);
    }

    /**
     * Replaces the current animation with {@code newAnimation}, fading with {@code fadeModifier} from a
     * snapshot of the bones the controller shows now.
     *
     * @param fadeFromNothing       add the fade even when the controller plays nothing (fade in from the vanilla pose)
     * @param startAnimFrom         tick of the new animation to start at
     * @param normalizeRootRotation wrap the root and body rotations of the snapshot into -PI..PI, so the fade
     *                              does not spin the model the long way round
     */
    public static void replaceWithFadeSnapshot(PlayerAnimationController controller,
                                               @NotNull AbstractFadeModifier fadeModifier,
                                               @Nullable RawAnimation newAnimation,
                                               boolean fadeFromNothing,
                                               float startAnimFrom,
                                               boolean normalizeRootRotation) {
        // With fadeFromNothing set and nothing playing, the fade is added with no transition
        // snapshot.
        if (fadeFromNothing || controller.isActive()) {
            if (controller.isActive()) {
                Map<String, AdvancedBoneSnapshot> snapshots = new HashMap<>();
                Map<String, PlayerAnimBone> activeBones = ((BoneAccessor) controller).getActiveBones();
                for (PlayerAnimBone bone : activeBones.values()) {
                    // Only root and body are copied before wrapping, so the live bones keep their
                    // original angles.
                    if (normalizeRootRotation && (bone.getName().equals("root") || bone.getName().equals("body"))) {
                        PlayerAnimBone copy = new PlayerAnimBone(bone.getName());
                        copy.copyOtherBone(bone);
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
            // Added after any modifiers already on the controller, such as a speed modifier.
            controller.addModifierLast(fadeModifier);
        }
        // Runs whether or not a fade was added. newAnimation may be null.
        controller.triggerAnimation(newAnimation, startAnimFrom);
    }

    /**
     * Fades a running animation out over {@code fadeTicks} while it keeps playing, then runs
     * {@code afterFade} (which usually stops the controller).
     *
     * @return false when nothing plays or the fade has no length; the caller then stops the controller itself
     */
    public static boolean liveAnimFadeOut(PlayerAnimationController ctrl, int fadeTicks, Runnable afterFade) {
        if (ctrl == null || !ctrl.isActive() || fadeTicks <= 0) {
            return false;
        }
        // Any fade still running is dropped, so only this fade-out weights the animation.
        ctrl.removeModifierIf(m -> m instanceof AbstractFadeModifier);
        ctrl.addModifierLast(new LiveFadeOut(fadeTicks));
        // afterFade waits the same number of ticks as the fade lasts, so it runs as the weight
        // reaches 0.
        ClientScheduler.schedule(fadeTicks, afterFade);
        return true;
    }

    /** Wraps a rotation angle into -PI..PI. */
    private static float normalizeAngle(float rad) {
        float twoPi = (float) Math.PI * 2.0f;
        // In Java the remainder keeps the input's sign and lies within -2π..2π, so one add or
        // subtract brings it into range. For example, 4 rad becomes 4 − 6.283 = −2.283.
        rad %= twoPi;
        if (rad > (float) Math.PI) rad -= twoPi;
        if (rad < -(float) Math.PI) rad += twoPi;
        return rad;
    }

    /** A fade towards the vanilla pose: the animation's weight falls from 1 to 0. */
    private static final class LiveFadeOut extends AbstractFadeModifier {
        private LiveFadeOut(int length) {
            super(length);
        }

        @Override
        protected float getAlpha(String modelName, float progress) {
            // At progress 0 this gives 1, and at 1 it gives 0. At 0.5 ease-out-quad gives 0.75, so
            // the weight is 0.25 and falls fastest early on.
            return 1.0f - EasingType.EASE_OUT_QUAD.apply(progress);
        }
    }
}
