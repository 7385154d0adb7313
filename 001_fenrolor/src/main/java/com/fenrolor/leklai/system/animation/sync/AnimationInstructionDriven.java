package com.fenrolor.leklai.system.animation.sync;

import com.fenrolor.leklai.system.skill.SkillCastContext;

import net.minecraft.world.entity.LivingEntity;

/**
 * Lets an implementer react to animation instructions, given either caster and skill level or a
 * SkillCastContext; both defaults do nothing.
 */
public interface AnimationInstructionDriven {
    default void onAnimationInstruction(String instruction, LivingEntity caster, int skillLevel) {
    }

    default void onAnimationInstruction(String instruction, SkillCastContext context) {
    }
}
