/*
 * Forwards each call to a static AnimationManager method, fixing the start parameters for hold and
 * release animations.
 */
package com.fenrolor.leklai.system.skill.cast.client;

import com.fenrolor.leklai.client.event.animation.AnimationManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.resources.Identifier;

/**
 * Small client-side adapter over skill cast animation playback.
 */
@Environment(EnvType.CLIENT)
public final class ClientSkillAnimationBridge {
    public boolean startCastAnimation(Identifier animId, float speed, int startFromTick, int fadeInTicks) {
        return AnimationManager.startCastActionAnimation(animId, speed, startFromTick, fadeInTicks);
    }

    /**
     * Hold animations play at normal speed from tick 0 with a 4-tick fade-in, whatever the skill's
     * speed.
     */
    public boolean startHoldAnimation(Identifier animId) {
        return AnimationManager.startCastActionAnimation(animId, 1.0f, 0, 4);
    }

    /**
     * Same start tick and fade-in as the hold animation, but at the caller's speed.
     */
    public boolean startReleaseAnimation(Identifier animId, float speed) {
        return AnimationManager.startCastActionAnimation(animId, speed, 0, 4);
    }

    public void stopSmooth() {
        AnimationManager.stopCastActionAnimation();
    }

    /**
     * Used by cancelCurrentHold; stopSmooth is the variant without Immediately in the
     * AnimationManager method name.
     */
    public void stopImmediately() {
        AnimationManager.stopCastActionAnimationImmediately();
    }

    public boolean isPlaying() {
        return AnimationManager.isCastActionAnimationPlaying();
    }

    public int getCurrentAnimationDuration() {
        return AnimationManager.getCurrentAnimationDuration();
    }
}
