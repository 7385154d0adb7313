/*
 * Lowers incoming damage for a player defender in forward guard. The guard state comes from the CC
 * controller component and the shield score from its own component. Each gate returns the context
 * unchanged: not a player, not guarding, no shield that can block, or nothing blocked. Otherwise
 * part of the blocked amount becomes a reduction paid from shield score. Every breakdown element
 * is then scaled by the fraction that remains.
 */
package com.fenrolor.leklai.system.damage.stage;

import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.component.cca.PlayerShieldScoreComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;
import com.fenrolor.leklai.system.damage.pipeline.DamageStage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

/**
 * Forward Guard: while the player is in forward guard, reduces incoming damage by 60% of the blocked amount.
 * The reduction is limited by, and paid from, the player's shield score.
 */
public class ForwardGuardStage implements DamageStage {

    private static final boolean DEBUG = false;
    /**
     * Share of the blocked amount that is turned into a reduction.
     */
    private static final float REDUCTION_FACTOR = 0.60f;

    private static void debugLog(String message, Object... args) {
    }

    @Override
    public DamageContext process(DamageContext context) {
        if (!(context.defender() instanceof Player player)) {
            return context;
        }

        PlayerCCResistanceComponent controlResistance = LeklaiEntityComponents.CC_CONTROLLER.getNullable(player);
        if (controlResistance == null || !controlResistance.isForwardGuard()) {
            return context;
        }

        PlayerShieldScoreComponent shieldScore = LeklaiEntityComponents.PLAYER_SHIELD_SCORE.getNullable(player);
        if (shieldScore == null || !shieldScore.canBlock()) {
            return context;
        }

        float totalDamage = context.totalDamage();
        float blockedAmount = controlResistance.resolveBlockedDamage(context.source(), totalDamage);
        if (blockedAmount <= 0F) {
            return context;
        }

        // Example: 20 total with 15 blocked gives 15 × 0.6 = 9. With only 5 shield score left, the
        // reduction is capped at 5.
        float proposedReduction = Math.min(blockedAmount, totalDamage) * REDUCTION_FACTOR;
        double availableShieldScore = shieldScore.getCurrentShieldScore();
        float reductionAmount = (float) Math.min(proposedReduction, availableShieldScore);
        if (reductionAmount <= 0F) {
            return context;
        }
        // Shield score is spent before the breakdown is rescaled, and only when the reduction is
        // positive.
        shieldScore.consumeShieldScore(reductionAmount, false);

        debugLog("Forward Guard reduced %.2f of %.2f damage (60%% reduction, shield remaining: %.2f)",
                reductionAmount, totalDamage, shieldScore.getCurrentShieldScore());

        // Reaching this point needs min(blocked, total) above zero, so totalDamage is positive
        // here and the division is defined. With 20 and 5 the factor is 0.75.
        float remainingFactor = Math.max(0f, (totalDamage - reductionAmount) / totalDamage);

        if (context.hasBreakdown()) {
            Map<ElementType, Float> newBreakdown = new HashMap<>();

            // All elements share one factor, so their proportions stay the same while the sum
            // drops by the reduction.
            for (var entry : context.elementalBreakdown().entrySet()) {
                float reducedDamage = entry.getValue() * remainingFactor;
                if (reducedDamage > 0f) {
                    newBreakdown.put(entry.getKey(), reducedDamage);
                }
            }

            return context.withBreakdown(newBreakdown);
        }

        return context;
    }

    @Override
    public int priority() {
        // 110 sits numerically between ElementSplitStage's 100 and TwoHandedStage's 125.
        return 110;
    }

    @Override
    public String name() {
        return "ForwardGuard";
    }

    @Override
    public boolean shouldProcess(DamageContext context) {
        return context.hasBreakdown() && context.defender() instanceof Player;
    }
}
