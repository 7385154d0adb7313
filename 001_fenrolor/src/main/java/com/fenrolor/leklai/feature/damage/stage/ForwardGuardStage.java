/*
 * Cuts the damage a player takes while a forward-guard flag is set, and pays for the cut out of
 * the player's shield score. process returns the context unchanged unless the defender is a player
 * who has both components, has the guard flag on, and has a shield that can block. It then caps
 * the reduction by the remaining shield score, consumes that amount, and scales every elemental
 * entry by the same remaining ratio. shouldProcess limits the stage to player defenders whose
 * context reports a breakdown.
 */
package com.fenrolor.leklai.feature.damage.stage;

import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.component.cca.PlayerShieldScoreComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.damage.DamageDebugStore;
import com.fenrolor.leklai.feature.damage.ElementType;
import com.fenrolor.leklai.feature.damage.pipeline.DamageContext;
import com.fenrolor.leklai.feature.damage.pipeline.DamageStage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

/**
 * Stage - Applies Forward Guard defensive skill (60% damage reduction, consumes Shield Score)
 */
public class ForwardGuardStage implements DamageStage {

    // Forward Guard: 60% damage reduction
    private static final float REDUCTION_FACTOR = 0.60f;

    @Override
    public DamageContext process(DamageContext context) {
        if (!(context.defender() instanceof Player player)) return context;

        PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.getNullable(player);
        if (cc == null || !cc.isForwardGuard()) return context;

        PlayerShieldScoreComponent shield = LeklaiEntityComponents.PLAYER_SHIELD_SCORE.getNullable(player);
        if (shield == null || !shield.canBlock()) return context;

        float totalDamage = context.totalDamage();
        // The shield decides how much of this source and amount it covers. A result of zero or
        // less leaves both the context and the shield score untouched.
        float blockedAmount = shield.resolveBlockedDamage(context.source(), totalDamage);
        if (blockedAmount <= 0) return context;

        // Forward Guard: Reduce damage by 60%, consume shield score equal to reduction
        float reduction = Math.min(blockedAmount, totalDamage) * REDUCTION_FACTOR;
        double availableShield = shield.getCurrentShieldScore();

        // If shield score is low, reduce less
        float actualReduction = (float) Math.min(reduction, availableShield);
        // This is reached when the shield score is already zero, so no score is consumed and no
        // debug line is written.
        if (actualReduction <= 0) return context;

        // Consume shield score equal to reduction
        shield.consumeShieldScore(actualReduction, false);

        DamageDebugStore.recordDetail("ForwardGuardStage",
            "Forward Guard reduced %.2f of %.2f damage (60%% reduction, shield remaining: %.2f)",
            actualReduction, totalDamage, shield.getCurrentShieldScore());

        // Calculate reduction ratio for breakdown scaling
        float remainingRatio = (totalDamage - actualReduction) / totalDamage;
        // Example: 20 damage fully blocked gives a reduction of 12, but a shield holding only 5
        // lets 5 through as the reduction. The ratio is then (20 - 5) / 20 = 0.75, so an 8 fire
        // entry becomes 6. The floor keeps entries from turning negative.
        remainingRatio = Math.max(0f, remainingRatio);

        if (context.hasBreakdown()) {
            Map<ElementType, Float> newBreakdown = new HashMap<>();

            for (var entry : context.elementalBreakdown().entrySet()) {
                float reduced = entry.getValue() * remainingRatio;
                // Entries that scale to zero or less are dropped from the new breakdown.
                if (reduced > 0) {
                    newBreakdown.put(entry.getKey(), reduced);
                }
            }

            return context.withBreakdown(newBreakdown);
        }

        return context;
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
