package com.fenrolor.leklai.feature.skill.validation;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Read-only view of a caster's cast state, enough to drive {@link SkillEligibility}.
 */
public interface CastStateView {

    boolean isCasting();

    /**
     * This is null when nothing is being cast. SkillEligibility then treats every request as a
     * different skill.
     */
    @Nullable
    Identifier currentSkillId();

    boolean isInRecoveryWindow();

    boolean isOnCooldown(Identifier skillId);
}
