package com.fenrolor.leklai.feature.damage;

/**
 * One share of a hit: {@code elementalWeight} of the base damage goes to {@code elementType},
 * scaled by {@code combatType}'s bonuses at {@code combatWeight}.
 *
 * @see HybridSkillDamageSource
 */
public record DamageComponent(ElementType elementType, float elementalWeight, CombatType combatType, float combatWeight) {

    /**
     * Weights are stored as given; nothing here checks their range or that the shares of one hit
     * add up to 1.
     */
    public static DamageComponent of(ElementType elementType, float elementalWeight, CombatType combatType, float combatWeight) {
        return new DamageComponent(elementType, elementalWeight, combatType, combatWeight);
    }

    /** A neutral (physical) share of {@code weight}, fully scaled by {@code combatType}. */
    public static DamageComponent combat(CombatType combatType, float weight) {
        // Only the element share is split by weight; the combat bonus always applies at 1.0.
        return new DamageComponent(ElementType.NEUTRAL, weight, combatType, 1.0f);
    }
}
