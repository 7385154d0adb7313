package com.fenrolor.leklai.feature.skill.validation;

import com.fenrolor.leklai.feature.skill.api.Skill;
import com.fenrolor.leklai.feature.skill.api.SkillRegistry;
import com.fenrolor.leklai.feature.skill.context.SkillCastContext;
import com.fenrolor.leklai.feature.skill.context.SkillCastInput;
import com.fenrolor.leklai.feature.skill.context.WeaponStyle;
import com.fenrolor.leklai.feature.skill.plan.CastPlan;
import com.fenrolor.leklai.feature.skill.type.CastSkill;
import com.fenrolor.leklai.feature.skill.type.HoldCastSkill;

import java.util.UUID;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * The rules for “can this skill be used right now”, as a function of the caster's cast state.
 *
 * <p>Cases:
 * <ol>
 *   <li>idle + not on cooldown — normal cast</li>
 *   <li>idle + on cooldown — allowed only if the skill's plan has a recast policy</li>
 *   <li>casting, outside the recovery window — blocked</li>
 *   <li>casting, in the recovery window — allowed if the requested skill is chainable, or
 *       (when on cooldown) if it also has a recast policy</li>
 * </ol>
 */
public final class SkillEligibility {

    private SkillEligibility() {}

    /**
     * Outcome for a given (view, skill) pair. {@code usable=false} is a rejection with its
     * {@code reason}; {@code requiresChainOut} marks a cast out of the current one and
     * {@code bypassCooldown} a recast while on cooldown, with the recast policy's multipliers.
     */
    public record Result(
        boolean usable,
        boolean requiresChainOut,
        boolean bypassCooldown,
        float damageMultiplier,
        float resourceCostMultiplier,
        SkillUseValidator.SkillUseResult reason
    ) {
        /**
         * Rejections carry neutral 1.0 multipliers, so no caller reads a scaling from a blocked
         * result.
         */
        private static Result blocked(SkillUseValidator.SkillUseResult reason) {
            return new Result(false, false, false, 1.0f, 1.0f, reason);
        }
        private static Result usable(boolean requiresChainOut, boolean bypassCooldown,
                                      float damageMultiplier, float resourceCostMultiplier) {
            // Every non-fresh allowed path reports IN_RECOVERY, including the idle recast on
            // cooldown. Only freshCast reports USABLE.
            return new Result(true, requiresChainOut, bypassCooldown, damageMultiplier,
                resourceCostMultiplier, SkillUseValidator.SkillUseResult.IN_RECOVERY);
        }
        private static Result freshCast() {
            return new Result(true, false, false, 1.0f, 1.0f, SkillUseValidator.SkillUseResult.USABLE);
        }
    }

    /**
     * Resolve eligibility of {@code requestedSkillId} for the caster described by {@code view}.
     */
    public static Result resolve(CastStateView view, UUID casterId, Identifier weaponStyle, Identifier requestedSkillId, int skillLevel) {
        Skill requestedSkill = SkillRegistry.getSkill(requestedSkillId);
        // Cooldown is read once and reused by every branch below.
        boolean onCooldown = view.isOnCooldown(requestedSkillId);

        // ── Case 1: NOT casting ────────────────────────────────────────────────
        if (!view.isCasting()) {
            // Idle and off cooldown returns before any preview plan is built.
            if (!onCooldown) return Result.freshCast();
            CastPlan.RecastPolicy policy = probeRecastPolicy(requestedSkill, casterId, weaponStyle, skillLevel);
            if (policy == null) {
                // No recast policy: the cooldown blocks the cast.
                return Result.blocked(SkillUseValidator.SkillUseResult.ON_COOLDOWN);
            }
            // Recast while on cooldown, with the policy's multipliers.
            return Result.usable(false, true, policy.damageMultiplier(), policy.resourceCostMultiplier());
        }

        // ── Case 2: CASTING this same skill (recast) ───────────────────────────
        boolean sameSkill = requestedSkillId.equals(view.currentSkillId());
        // For the same skill, the recovery window is checked first. On cooldown a recast policy
        // alone is enough, with no chainability check. Rejections here report PERFORMING_SKILL
        // even when the policy is missing.
        if (sameSkill) {
            if (!view.isInRecoveryWindow()) return Result.blocked(SkillUseValidator.SkillUseResult.PERFORMING_SKILL);
            if (onCooldown) {
                CastPlan.RecastPolicy policy = probeRecastPolicy(requestedSkill, casterId, weaponStyle, skillLevel);
                if (policy == null) return Result.blocked(SkillUseValidator.SkillUseResult.PERFORMING_SKILL);
                return Result.usable(true, true, policy.damageMultiplier(), policy.resourceCostMultiplier());
            }
            if (!probeChainable(requestedSkill, casterId, weaponStyle, skillLevel)) return Result.blocked(SkillUseValidator.SkillUseResult.PERFORMING_SKILL);
            return Result.usable(true, false, 1.0f, 1.0f);
        }

        // ── Case 3 + Case 4: CASTING a different skill ─────────────────────────
        if (onCooldown) {
            // This path can build two preview plans, one per probe.
            CastPlan.RecastPolicy policy = probeRecastPolicy(requestedSkill, casterId, weaponStyle, skillLevel);
            if (policy == null) return Result.blocked(SkillUseValidator.SkillUseResult.ON_COOLDOWN);
            if (!view.isInRecoveryWindow()) return Result.blocked(SkillUseValidator.SkillUseResult.PERFORMING_SKILL);
            if (!probeChainable(requestedSkill, casterId, weaponStyle, skillLevel)) return Result.blocked(SkillUseValidator.SkillUseResult.PERFORMING_SKILL);
            return Result.usable(true, true, policy.damageMultiplier(), policy.resourceCostMultiplier());
        }
        // Off cooldown, a different skill needs the recovery window and a chainable plan, and it
        // keeps 1.0 multipliers.
        if (!view.isInRecoveryWindow()) return Result.blocked(SkillUseValidator.SkillUseResult.PERFORMING_SKILL);
        if (!probeChainable(requestedSkill, casterId, weaponStyle, skillLevel)) return Result.blocked(SkillUseValidator.SkillUseResult.PERFORMING_SKILL);
        return Result.usable(true, false, 1.0f, 1.0f);
    }

    /**
     * Builds a preview cast plan for a {@link CastSkill} (not a {@link HoldCastSkill}) and
     * returns its recast policy; {@code null} for any other skill or a missing one.
     */
    private static CastPlan.@Nullable RecastPolicy probeRecastPolicy(Skill skill, UUID casterId,
                                                         Identifier weaponStyle, int skillLevel) {
        // A null skill also fails this instanceof test. Hold skills are excluded because their
        // createCastPlan throws.
        if (!(skill instanceof CastSkill castSkill) || skill instanceof HoldCastSkill) return null;
        // The preview context has no input, so the policy comes from a plan built only for
        // inspection.
        SkillCastContext probe = SkillCastContext.clientPreview(casterId, skillLevel, SkillCastInput.NONE);
        // The weapon style is set so that plans depending on it report the policy for the caster's
        // current style.
        probe.put(WeaponStyle.CONTEXT_KEY, weaponStyle);
        return castSkill.createCastPlan(probe).recastPolicy();
    }

    /**
     * Builds a preview cast plan for a {@link CastSkill} (not a {@link HoldCastSkill}) and
     * returns whether its chain policy is chainable; {@code false} for any other skill.
     */
    private static boolean probeChainable(Skill skill, UUID casterId, Identifier weaponStyle, int skillLevel) {
        // This uses the same exclusions as probeRecastPolicy, so a hold skill or a null skill is
        // never chainable.
        if (!(skill instanceof CastSkill castSkill) || skill instanceof HoldCastSkill) return false;
        SkillCastContext probe = SkillCastContext.clientPreview(casterId, skillLevel, SkillCastInput.NONE);
        probe.put(WeaponStyle.CONTEXT_KEY, weaponStyle);
        return castSkill.createCastPlan(probe).chainPolicy().chainable();
    }
}
