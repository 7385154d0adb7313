package com.fenrolor.leklai.system.damage.pipeline;

import com.fenrolor.leklai.system.damage.CombatType;
import com.fenrolor.leklai.system.damage.ElementType;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Immutable context that flows through the damage processing pipeline.
 * Modified via withX() methods, which return new instances.
 */
public record DamageContext(
    @Nullable LivingEntity attacker,
    LivingEntity defender,
    DamageSource source,
    float originalDamage,
    Map<ElementType, Float> elementalBreakdown,
    @Nullable CombatType activeCombatType,
    boolean isProcessed
) {

    /**
     * Create a new context with updated elemental breakdown.
     */
    public DamageContext withBreakdown(Map<ElementType, Float> newBreakdown) {
        // Each withX copies every field. The breakdown map is shared, not copied, so contexts
        // built from one another see the same map unless a new one is passed.
        return new DamageContext(
            this.attacker,
            this.defender,
            this.source,
            this.originalDamage,
            newBreakdown,
            this.activeCombatType,
            this.isProcessed
        );
    }

    /**
     * Create a new context with updated combat type.
     */
    public DamageContext withCombatType(CombatType type) {
        return new DamageContext(
            this.attacker,
            this.defender,
            this.source,
            this.originalDamage,
            this.elementalBreakdown,
            type,
            this.isProcessed
        );
    }

    /**
     * Create a new context with processed state.
     */
    public DamageContext withProcessed(boolean processed) {
        return new DamageContext(
            this.attacker,
            this.defender,
            this.source,
            this.originalDamage,
            this.elementalBreakdown,
            this.activeCombatType,
            processed
        );
    }

    /**
     * Calculate total damage from elemental breakdown.
     */
    public float totalDamage() {
        // An empty breakdown gives 0. The result is a float sum over all elements.
        return elementalBreakdown.values().stream()
            .reduce(0f, Float::sum);
    }

    /**
     * Check if context has elemental breakdown data.
     */
    public boolean hasBreakdown() {
        return !elementalBreakdown.isEmpty();
    }

    /**
     * Check if context has an attacker.
     */
    public boolean hasAttacker() {
        return attacker != null;
    }

    /**
     * Factory method for creating initial context.
     */
    public static DamageContext create(
        @Nullable LivingEntity attacker,
        LivingEntity defender,
        DamageSource source,
        float damage
    ) {
        // Starts with an empty mutable HashMap and no combat type. originalDamage keeps the input
        // amount while stages fill the breakdown.
        return new DamageContext(
            attacker,
            defender,
            source,
            damage,
            new HashMap<>(),
            null,
            false
        );
    }

    /**
     * Factory method that takes the attacker from the damage source, if it is a living entity.
     */
    public static DamageContext fromSource(
        LivingEntity defender,
        DamageSource source,
        float damage
    ) {
        // A non-living source entity or none gives a null attacker, which hasAttacker() reports.
        LivingEntity attacker = source.getEntity() instanceof LivingEntity le ? le : null;
        return create(attacker, defender, source, damage);
    }
}
