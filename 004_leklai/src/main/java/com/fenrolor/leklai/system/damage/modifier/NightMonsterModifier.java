/*
 * Doubles damage when the attacker is not a player and the attacker's world reports true from
 * method_23886. Player attackers are never affected, whatever the world state.
 */
package com.fenrolor.leklai.system.damage.modifier;

import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.system.damage.CombatModifier;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

/**
 * Apply night bonus if monster attacking during night
 * Doubles damage when a non-player entity attacks during night time
 */
public class NightMonsterModifier implements CombatModifier {
    private static final boolean DEBUG = false;

    private static void debugLog(String message, Object... args) {}

    @Override
    public float apply(class_1309 attacker, class_1309 target, class_1282 source, float amount, boolean isCrit) {
        if (!LivingEntityUtil.isPlayer(attacker) && attacker.method_73183().method_23886()) {
            // Example: an amount of 4 arriving here leaves as 8. The factor is fixed and ignores
            // the target and the crit flag.
            float newAmount = amount * 2.0f;
            debugLog("[P30] Night monster bonus: %.1f → %.1f (×2.0)", amount, newAmount);
            return newAmount;
        }
        return amount;
    }

    @Override
    public int priority() {
        // 20 sits above the rain penalty's 10.
        return 20;
    }

    @Override
    public String name() {
        return "night_monster_bonus";
    }
}
