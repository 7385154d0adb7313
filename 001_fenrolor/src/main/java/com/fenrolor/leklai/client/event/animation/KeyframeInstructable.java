package com.fenrolor.leklai.client.event.animation;

import com.fenrolor.leklai.feature.skill.context.SkillCastContext;

import net.minecraft.world.entity.LivingEntity;

/**
 * Interface for skill effect objects that can respond to animation keyframe instructions.
 * Skill common effects should implement this so they can be triggered by animations.
 */
public interface KeyframeInstructable {
    /**
     * Called when an animation keyframe instruction matches this skill effect.
     * The instruction string can be used to differentiate between effect phases.
     *
     * @param instruction the instruction string from the keyframe
     * @param caster      the entity casting the skill
     * @param skillLevel  the level of the skill being executed
     */
    default void onKeyframeInstruction(String instruction, LivingEntity caster, int skillLevel) {}

    /**
     * Called when an animation keyframe instruction matches this skill effect.
     * Extended version that receives the full skill cast context.
     *
     * @param instruction the instruction string from the keyframe
     * @param ctx         the skill cast context
     */
    default void onKeyframeInstruction(String instruction, SkillCastContext ctx) {}
}
