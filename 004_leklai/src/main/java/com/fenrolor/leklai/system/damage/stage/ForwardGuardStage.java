/*
 * Lets a player defender spend shield score to shrink incoming damage while
 * PlayerCCResistanceComponent reports forward guard. process requires both the CC_CONTROLLER and
 * PLAYER_SHIELD_SCORE components and asks the CC component how much of the total is blocked. It
 * caps the reduction by the current shield score and consumes that score. It then scales every
 * element by the same remaining fraction, which keeps the breakdown's proportions.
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

import net.minecraft.class_1657;

/**
 * Priority 110: Forward Guard.
 *
 * When the defending player has Forward Guard active:
 * - Reduces blocked damage by 60%, limited by available shield score
 * - Consumes shield score
 */
public class ForwardGuardStage implements DamageStage {
    private static final boolean DEBUG = false;
    /**
     * Share of the blocked amount that is removed; for example, 15 blocked gives 9.
     */
    private static final float REDUCTION_FACTOR = 0.6f;

    @Override
    public DamageContext process(DamageContext context) {
        // Checked again although shouldProcess tests it, because the pattern binding is needed for
        // the component lookups.
        if (!(context.defender() instanceof class_1657 player)) {
            return context;
        }

        PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.getNullable(player);
        if (cc == null || !cc.isForwardGuard()) {
            return context;
        }

        PlayerShieldScoreComponent shield = LeklaiEntityComponents.PLAYER_SHIELD_SCORE.getNullable(player);
        if (shield == null || !shield.canBlock()) {
            return context;
        }

        float totalDamage = context.totalDamage();
        float blockedAmount = cc.resolveBlockedDamage(context.source(), totalDamage);
        if (blockedAmount <= 0) {
            return context;
        }

        // Reduce by 60% of the blocked amount
        float reduction = Math.min(blockedAmount, totalDamage) * REDUCTION_FACTOR;

        // Cannot reduce more than the available shield score
        double availableShield = shield.getCurrentShieldScore();
        // For example, total 20 with 15 blocked gives a reduction of 9, but with 5 shield left
        // only 5 is removed.
        float actualReduction = (float)Math.min(reduction, availableShield);

        // Getting past this check implies a positive totalDamage, since a positive reduction needs
        // min(blockedAmount, totalDamage) > 0. So the division below is never by zero.
        if (actualReduction <= 0) {
            return context;
        }

        // Shield is consumed before the breakdown check, so a context without a breakdown still
        // spends score and comes back unchanged.
        shield.consumeShieldScore(actualReduction, false);

        debugLog("Forward Guard reduced %.2f of %.2f damage (60%% reduction, shield remaining: %.2f)",
                actualReduction, totalDamage, shield.getCurrentShieldScore());

        // Apply proportional reduction to all elemental damage
        float remainingRatio = Math.max(0, (totalDamage - actualReduction) / totalDamage);

        // Continuing the example, (20 - 5) / 20 = 0.75 is applied to every element, so 8 becomes
        // 6.
        if (context.hasBreakdown()) {
            Map<ElementType, Float> newBreakdown = new HashMap<>();
            for (var entry : context.elementalBreakdown().entrySet()) {
                float reduced = entry.getValue() * remainingRatio;
                if (reduced > 0) {
                    newBreakdown.put(entry.getKey(), reduced);
                }
            }
            return context.withBreakdown(newBreakdown);
        }

        return context;
    }

    @Override
    public int priority() {
        return 110;
    }

    @Override
    public String name() {
        return "ForwardGuard";
    }

    @Override
    public boolean shouldProcess(DamageContext context) {
        return context.hasBreakdown() && context.defender() instanceof class_1657;
    }

    private static void debugLog(String message, Object... args) {
    }
}
