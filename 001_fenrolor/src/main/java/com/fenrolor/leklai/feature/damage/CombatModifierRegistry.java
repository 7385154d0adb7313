/*
 * Holds one shared instance of each of six damage modifiers and keeps them in an ordered registry
 * that DamageUtil.calculateDamage walks through getModifiers. Each modifier whose shouldApply
 * passes gets the damage the one before it returned, so order changes the result. init adds the
 * six built-ins in a fixed sequence, and register, registerAfter and registerBefore let other code
 * add modifiers around them.
 */
package com.fenrolor.leklai.feature.damage;

import com.fenrolor.leklai.feature.damage.modifier.AirAttackModifier;
import com.fenrolor.leklai.feature.damage.modifier.BackAttackModifier;
import com.fenrolor.leklai.feature.damage.modifier.CriticalModifier;
import com.fenrolor.leklai.feature.damage.modifier.DownAttackModifier;
import com.fenrolor.leklai.feature.damage.modifier.NightMonsterModifier;
import com.fenrolor.leklai.feature.damage.modifier.RainPenaltyModifier;

import java.util.List;

/**
 * Registry for combat damage modifiers used by DamageUtil.
 */
public final class CombatModifierRegistry {
    public static final CombatModifier RAIN_PENALTY = new RainPenaltyModifier();
    public static final CombatModifier NIGHT_MONSTER = new NightMonsterModifier();
    public static final CombatModifier CRITICAL = new CriticalModifier();
    public static final CombatModifier DOWN_ATTACK = new DownAttackModifier();
    public static final CombatModifier AIR_ATTACK = new AirAttackModifier();
    public static final CombatModifier BACK_ATTACK = new BackAttackModifier();

    /**
     * The registry takes each entry's key from CombatModifier.name().
     */
    private static final OrderedRegistry<CombatModifier> REGISTRY =
            new OrderedRegistry<>("CombatModifierRegistry", CombatModifier::name);

    private CombatModifierRegistry() {
    }

    /**
     * This is the order calculateDamage applies them in: RAIN_PENALTY sees the base damage first
     * and BACK_ATTACK sees the result of all the others.
     */
    public static void init() {
        register(RAIN_PENALTY);
        register(NIGHT_MONSTER);
        register(CRITICAL);
        register(DOWN_ATTACK);
        register(AIR_ATTACK);
        register(BACK_ATTACK);
    }

    public static void register(CombatModifier modifier) {
        REGISTRY.register(modifier);
    }

    /**
     * Places the modifier by reference to an anchor.
     */
    public static void registerAfter(CombatModifier anchor, CombatModifier modifier) {
        REGISTRY.registerAfter(anchor, modifier);
    }

    public static void registerBefore(CombatModifier anchor, CombatModifier modifier) {
        REGISTRY.registerBefore(anchor, modifier);
    }

    /**
     * calculateDamage applies modifiers in the order of this list.
     */
    public static List<CombatModifier> getModifiers() {
        return REGISTRY.entries();
    }
}
