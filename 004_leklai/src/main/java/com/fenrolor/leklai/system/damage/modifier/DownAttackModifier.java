/*
 * Raises damage by half when the target is a player whose CC controller reports the HARD tier. Any
 * other target, including every non-player, passes through unchanged. The bonus is a fixed 0.5 and
 * reads nothing from the attacker.
 */
package com.fenrolor.leklai.system.damage.modifier;

import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.damage.CombatModifier;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

/**
 * Apply bonus damage when target is HARD CC'd (down/stunned)
 *
 * Priority 105, between critical (100) and back attack (110)
 */
public class DownAttackModifier implements CombatModifier {
    private static final boolean DEBUG = false;

    private static void debugLog(String message, Object... args) {}

    @Override
    public float apply(class_1309 attacker, class_1309 target, class_1282 source, float amount, boolean isCrit) {
        if (target instanceof class_1657 targetPlayer) {
            var cc = LeklaiEntityComponents.CC_CONTROLLER.get(targetPlayer);

            // Only apply when target has HARD CC (stunned/down)
            if (cc.getCurrentTier() == PlayerCCResistanceComponent.CCTier.HARD) {
                // +50% damage vs stunned/down targets
                float downAttackBonus = 0.5f;
                // Example: 12 damage times 1.5 gives 18.
                float newAmount = amount * (1.0f + downAttackBonus);

                debugLog("[P105] Down attack: %.1f × %.2f = %.1f (+50%% down)",
                        amount, 1.0f + downAttackBonus, newAmount);
                return newAmount;
            }
        }

        return amount;
    }

    @Override
    public int priority() {
        // 105 sits between the critical modifier's 100 and the back attack modifier's 110. The
        // back attack modifier returns early on this same HARD tier, so a HARD-CC'd player target
        // gets this bonus but not the back attack one.
        return 105;
    }

    @Override
    public String name() {
        return "down_attack_modifier";
    }
}
