// Stand-in for PlayerAnimator's AnimationController (com.zigythebird.playeranimcore.animation.AnimationController): its bones, modifiers and the animation it plays; tick advances the time (times speed modifiers), fires custom-instruction keyframes and moves through the stages. Bone keyframes are not evaluated here: bones pass through the modifiers only.
package com.zigythebird.playeranimcore.animation;

import com.zigythebird.playeranimcore.animation.keyframe.event.CustomKeyFrameEvents;
import com.zigythebird.playeranimcore.animation.keyframe.event.data.CustomInstructionKeyframeData;
import com.zigythebird.playeranimcore.animation.layered.IAnimation;
import com.zigythebird.playeranimcore.animation.layered.modifier.AbstractFadeModifier;
import com.zigythebird.playeranimcore.animation.layered.modifier.AbstractModifier;
import com.zigythebird.playeranimcore.animation.layered.modifier.SpeedModifier;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonConfiguration;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;
import com.zigythebird.playeranimcore.enums.PlayState;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class AnimationController implements IAnimation {
    protected final Map<String, PlayerAnimBone> activeBones = new LinkedHashMap<>();
    protected final AnimationStateHandler stateHandler;
    private final List<AbstractModifier> modifiers = new ArrayList<>();
    private final Deque<RawAnimation.Stage> queue = new ArrayDeque<>();
    private QueuedAnimation currentAnimation;
    private float animationTick;
    private FirstPersonMode firstPersonMode = FirstPersonMode.NONE;
    private FirstPersonConfiguration firstPersonConfiguration = new FirstPersonConfiguration(true, true, true, true, true);

    protected AnimationController(AnimationStateHandler stateHandler) {
        this.stateHandler = stateHandler;
    }

    public PlayerAnimBone registerPlayerAnimBone(String name) {
        return activeBones.computeIfAbsent(name, PlayerAnimBone::new);
    }

    public void addModifierLast(AbstractModifier modifier) {
        modifiers.add(modifier);
    }

    public void removeModifierIf(Predicate<? super AbstractModifier> predicate) {
        modifiers.removeIf(predicate);
    }

    public List<AbstractModifier> getModifiers() { return modifiers; }

    public void triggerAnimation(RawAnimation animation) {
        triggerAnimation(animation, 0.0F);
    }

    public void triggerAnimation(RawAnimation animation, float startAnimFrom) {
        queue.clear();
        if (animation != null) queue.addAll(animation.getAnimationStages());
        currentAnimation = null;
        nextStage();
        animationTick = currentAnimation != null ? startAnimFrom : 0.0F;
    }

    public void replaceAnimationWithFade(AbstractFadeModifier fadeModifier, RawAnimation newAnimation) {
        replaceAnimationWithFade(fadeModifier, newAnimation, false);
    }

    public void replaceAnimationWithFade(AbstractFadeModifier fadeModifier, RawAnimation newAnimation, boolean fadeFromNothing) {
        if (fadeFromNothing || isActive()) addModifierLast(fadeModifier);
        triggerAnimation(newAnimation);
    }

    public void stop() {
        queue.clear();
        currentAnimation = null;
        animationTick = 0.0F;
    }

    @Override
    public boolean isActive() { return currentAnimation != null; }

    public QueuedAnimation getCurrentAnimation() { return currentAnimation; }

    public float getAnimationTick() { return animationTick; }

    private void nextStage() {
        RawAnimation.Stage stage = queue.poll();
        currentAnimation = stage == null ? null : new QueuedAnimation(stage.animation(), stage.loopType());
        animationTick = 0.0F;
    }

    private float speed() {
        float speed = 1.0F;
        for (AbstractModifier m : modifiers) {
            if (m instanceof SpeedModifier s) speed *= s.speed;
        }
        return speed;
    }

    @Override
    public void tick() {
        for (AbstractModifier m : modifiers) m.tick();
        modifiers.removeIf(m -> m instanceof AbstractFadeModifier fade && fade.isFinished());
        if (currentAnimation == null) return;
        float previous = animationTick;
        animationTick += speed();
        Animation animation = currentAnimation.animation();
        for (CustomInstructionKeyframeData data : animation.keyFrames().customInstructions()) {
            float at = data.getStartTick() * 20.0F;
            if (at >= previous && at < animationTick) {
                CustomKeyFrameEvents.CUSTOM_INSTRUCTION_KEYFRAME_EVENT.invoke(animationTick, this, data, new AnimationData(0.0F));
            }
        }
        if (animationTick >= animation.length()) {
            switch (currentAnimation.loopType()) {
                case PLAY_ONCE -> nextStage();
                case HOLD_ON_LAST_FRAME -> animationTick = animation.length();
                case LOOP -> animationTick = animation.length() > 0 ? animationTick % animation.length() : 0.0F;
            }
        }
    }

    @Override
    public PlayerAnimBone get3DTransform(PlayerAnimBone bone) {
        PlayerAnimBone out = get3DTransformRaw(bone);
        for (AbstractModifier m : modifiers) out = m.get3DTransform(out);
        return out;
    }

    public PlayerAnimBone get3DTransformRaw(PlayerAnimBone bone) {
        return bone;
    }

    public void setFirstPersonMode(FirstPersonMode mode) { this.firstPersonMode = mode; }

    public void setFirstPersonConfiguration(FirstPersonConfiguration configuration) { this.firstPersonConfiguration = configuration; }

    @FunctionalInterface
    public interface AnimationSetter {
        void setAnimation(RawAnimation animation);
    }

    @FunctionalInterface
    public interface AnimationStateHandler {
        PlayState handle(AnimationController controller, AnimationData data, AnimationSetter setter);
    }
}
