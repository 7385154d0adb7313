package com.fenrolor.leklai.feature.skill.type;

import com.fenrolor.leklai.feature.skill.api.Skill;
import com.fenrolor.leklai.feature.skill.api.SkillActivation;
import com.fenrolor.leklai.feature.skill.api.SkillBuilder;
import com.fenrolor.leklai.feature.skill.api.SkillSounds;
import com.fenrolor.leklai.feature.skill.context.SkillCastContext;

import net.minecraft.world.entity.LivingEntity;

/**
 * Instant branch of an {@link ActiveSkillType}: a single {@link #execute(SkillCastContext)}
 * call, no cast-plan lifecycle.
 */
public abstract non-sealed class InstantSkill extends Skill implements ActiveSkillType, SkillActivation, SkillSounds {
    protected InstantSkill(SkillBuilder.SkillProperties props) {
        super(props);
    }

    /**
     * Execute the skill.
     *
     * @return {@code true} if the cast happened, {@code false} if it did not.
     */
    public abstract boolean execute(SkillCastContext ctx);

    /**
     * Accepts by default; failures are reported by {@link #execute} returning {@code false}.
     */
    @Override
    public boolean onActivationAccepted(LivingEntity caster, int skillLevel) {
        // Nothing is rejected here, so any check on caster or level belongs in execute, which
        // reports failure by returning false.
        return true;
    }
}
