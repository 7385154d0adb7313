/*
 * Immutable snapshot of one damage event as it moves through the damage stages. Each with* method
 * returns a new record with one component replaced and every other component, including the
 * breakdown map reference, carried over unchanged. create starts a context with an empty mutable
 * breakdown, no combat type and isProcessed false.
 */
package com.fenrolor.leklai.feature.damage.pipeline;

import com.fenrolor.leklai.feature.damage.CombatType;
import com.fenrolor.leklai.feature.damage.ElementType;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

public record DamageContext(
        @Nullable LivingEntity attacker,
        LivingEntity defender,
        DamageSource source,
        float originalDamage,
        Map<ElementType, Float> elementalBreakdown,
        @Nullable CombatType activeCombatType,
        boolean isProcessed) {

    /**
     * The empty HashMap means totalDamage() is 0 and hasBreakdown() is false until a breakdown is
     * supplied through withBreakdown.
     */
    public static DamageContext create(@Nullable LivingEntity attacker, LivingEntity defender,
                                       DamageSource source, float damage) {
        return new DamageContext(attacker, defender, source, damage,
                new HashMap<>(), null, false);
    }

    public static DamageContext fromSource(LivingEntity defender, DamageSource source, float damage) {
        // The attacker is set only when the source's causing entity is a LivingEntity. Any other
        // source, such as environmental damage, yields null.
        LivingEntity attacker = source.getEntity() instanceof LivingEntity le ? le : null;
        return create(attacker, defender, source, damage);
    }

    /**
     * The given map is stored as-is, so later changes to it show up in this context.
     */
    public DamageContext withBreakdown(Map<ElementType, Float> breakdown) {
        return new DamageContext(attacker, defender, source, originalDamage, breakdown, activeCombatType, isProcessed);
    }

    public DamageContext withCombatType(CombatType type) {
        return new DamageContext(attacker, defender, source, originalDamage, elementalBreakdown, type, isProcessed);
    }

    public DamageContext withProcessed(boolean processed) {
        return new DamageContext(attacker, defender, source, originalDamage, elementalBreakdown, activeCombatType, processed);
    }

    /**
     * The total is computed from the breakdown only and ignores originalDamage. For example,
     * {FIRE=3, HOLY=2} gives 5, and an empty map gives 0.
     */
    public float totalDamage() {
        return (float) elementalBreakdown.values().stream().reduce(0f, Float::sum);
    }

    public boolean hasBreakdown() {
        return !elementalBreakdown.isEmpty();
    }

    public boolean hasAttacker() {
        return attacker != null;
    }
}
