package com.fenrolor.leklai.feature.skill.type;

import com.fenrolor.leklai.feature.skill.api.SkillBuilder;
import com.fenrolor.leklai.feature.skill.context.SkillCastContext;
import com.fenrolor.leklai.feature.skill.plan.CastPlan;
import com.fenrolor.leklai.feature.skill.plan.HoldPlan;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.world.entity.player.Player;

/**
 * Hold {@link CastSkill}: the skill is held and charged, and on release produces a
 * {@link HoldPlan.ReleaseResult}.
 *
 * <p>Its plan comes from {@link #createHoldPlan(SkillCastContext)}; it does not produce a
 * straight {@link CastPlan} through {@link #createCastPlan(SkillCastContext)}.
 */
public abstract class HoldCastSkill extends CastSkill {
    protected HoldCastSkill(SkillBuilder.SkillProperties props) {
        super(props);
    }

    /**
     * Build this hold cast's plan.
     */
    public abstract HoldPlan createHoldPlan(SkillCastContext ctx);

    /**
     * Build the outcome fired on release (and on timeout, see {@link #releaseOnTimeout}).
     */
    public abstract HoldPlan.ReleaseResult createReleaseResult(SkillCastContext ctx, float chargePercent);

    /**
     * Per-hold-tick hook, client side only. Default does nothing.
     */
    @Environment(EnvType.CLIENT)
    public void onHoldTick(Player player, int skillLevel, float chargePercent) {
    }

    /**
     * What the release becomes when the hold times out: by default a fully charged release.
     */
    public HoldPlan.ReleaseResult releaseOnTimeout(SkillCastContext ctx) {
        // A timeout is treated as a full 1.0 charge, so it gives the same outcome as a release at
        // full charge. Override this if a timed-out hold should differ.
        return createReleaseResult(ctx, 1.0f);
    }

    /** Not supported for hold skills — see class doc. */
    @Override
    public CastPlan createCastPlan(SkillCastContext ctx) {
        // SkillEligibility's probes skip HoldCastSkill before they call createCastPlan, so they
        // never reach this throw. Any other code calling createCastPlan on a CastSkill must
        // exclude HoldCastSkill first.
        throw new UnsupportedOperationException(
            getClass().getSimpleName() + ": hold skills build their CastPlan inside createReleaseResult()");
    }
}
