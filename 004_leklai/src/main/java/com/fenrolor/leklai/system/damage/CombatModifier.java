package com.fenrolor.leklai.system.damage;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

/**
 * Modifiers run as a chain, each receiving the previous result. When shouldApply returns false,
 * the amount passes on unchanged.
 */
public interface CombatModifier {

    /**
     * Apply modification to damage value
     * @param amount Current damage after previous modifiers
     * @return Modified damage value
     */
    float apply(class_1309 attacker, class_1309 target, class_1282 source, float amount, boolean isCritical);

    /**
     * Priority used to order modifiers
     */
    int priority();

    String name();

    /**
     * Check if this modifier should even run
     */
    default boolean shouldApply(class_1309 attacker, class_1309 target, class_1282 source, boolean isCritical) {
        return true;
    }
}
