package com.fenrolor.leklai.feature.skill.command;

import com.fenrolor.leklai.feature.skill.context.SkillCastInput;

import net.minecraft.resources.Identifier;

/**
 * Typed skill-system commands handled by {@link SkillCommandDispatcher}.
 */
public sealed interface SkillCommand
        permits SkillCommand.Cast, SkillCommand.Release, SkillCommand.Interrupt {

    /**
     * Activate {@code skillId}.
     *
     * @param skipWindupTicks ticks of cast windup to skip
     * @param recoveryCast    whether this cast is a recovery recast request
     * @param castInput       normalized movement axes for movement-directed casts
     */
    record Cast(Identifier skillId, int skipWindupTicks, boolean recoveryCast, SkillCastInput castInput)
            implements SkillCommand {
    }

    /**
     * Release an active hold charge.
     *
     * @param chargePercent reported charge percent
     */
    record Release(Identifier skillId, float chargePercent) implements SkillCommand {
    }

    /**
     * Interrupt (cancel) the player's current active cast.
     */
    record Interrupt() implements SkillCommand {
    }
}
