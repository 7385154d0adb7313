package com.fenrolor.leklai.feature.skill.type;

/**
 * Activation shape for castable skills.
 * The {@code permits} clause restricts implementers to {@link CastSkill} and
 * {@link InstantSkill}; both are {@code non-sealed}, so concrete skills extend one of the two branches.
 *
 * <p>The two cast shapes, actor-bound ({@code createCastPlan}) and
 * hold ({@code createHoldPlan} + {@code createReleaseResult}), live on {@link CastSkill} and
 * {@link HoldCastSkill} respectively; {@link HoldCastSkill} throws on {@code createCastPlan}.
 */
public sealed interface ActiveSkillType permits CastSkill, InstantSkill {
}
