package com.fenrolor.leklai.feature.skill.type;

import com.fenrolor.leklai.feature.skill.api.Skill;
import com.fenrolor.leklai.feature.skill.api.SkillActivation;
import com.fenrolor.leklai.feature.skill.api.SkillBuilder;
import com.fenrolor.leklai.feature.skill.api.SkillSounds;
import com.fenrolor.leklai.feature.skill.context.SkillCastContext;
import com.fenrolor.leklai.feature.skill.plan.CastPlan;

import net.minecraft.world.entity.LivingEntity;

/**
 * Casting branch of an {@link ActiveSkillType}: the skill describes its cast through a
 * {@link CastPlan} built by {@link #createCastPlan(SkillCastContext)}.
 *
 * <p>{@link HoldCastSkill} is a subclass of this and does not produce a straight
 * {@link CastPlan}.
 */
public abstract non-sealed class CastSkill extends Skill implements ActiveSkillType, SkillActivation, SkillSounds {
    // Properties go to Skill unchanged; this branch adds no state of its own.
    protected CastSkill(SkillBuilder.SkillProperties props) {
        super(props);
    }

    /**
     * Build this cast's plan from the given context.
     */
    public abstract CastPlan createCastPlan(SkillCastContext ctx);

    /**
     * Accepts by default; subclasses that want to gate activation further override.
     */
    @Override
    public boolean onActivationAccepted(LivingEntity caster, int skillLevel) {
        // Nothing is gated here. A subclass that needs a caster or level check overrides this and
        // returns false.
        return true;
    }
}
