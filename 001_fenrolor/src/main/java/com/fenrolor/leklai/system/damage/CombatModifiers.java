/*
 * Creates one shared instance of each built-in combat modifier, so CombatModifierRegistry can
 * register them and find them as ordering anchors by reference identity.
 */
package com.fenrolor.leklai.system.damage;

import com.fenrolor.leklai.system.damage.modifier.BackAttackModifier;
import com.fenrolor.leklai.system.damage.modifier.CriticalModifier;
import com.fenrolor.leklai.system.damage.modifier.DownAttackModifier;
import com.fenrolor.leklai.system.damage.modifier.NightMonsterModifier;
import com.fenrolor.leklai.system.damage.modifier.RainPenaltyModifier;

/**
 * Standard combat mechanics implemented as smart modifiers
 */
public final class CombatModifiers {
    /**
     * Private constructor: the class only holds static constants and is never instantiated.
     */
    private CombatModifiers() {}

    // Environmental modifiers
    public static final CombatModifier RAIN_PENALTY = new RainPenaltyModifier();
    public static final CombatModifier NIGHT_MONSTER = new NightMonsterModifier();

    // Critical modifier
    public static final CombatModifier CRITICAL = new CriticalModifier();

    // Positional modifiers
    public static final CombatModifier DOWN_ATTACK = new DownAttackModifier();
    public static final CombatModifier BACK_ATTACK = new BackAttackModifier();
}
