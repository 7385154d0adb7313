package com.fenrolor.leklai.system.damage.pipeline;

import com.fenrolor.leklai.system.damage.CombatType;
import com.fenrolor.leklai.system.damage.ElementType;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.jetbrains.annotations.Nullable;

/**
 * Immutable damage context passed through the damage pipeline stages.
 *
 * <p>Carries all damage data: source, participants, damage breakdown, and combat type.
 * Stages may return new context instances with updated state, functional/immutable style.
 *
 * @param attacker nullable -- the damage source may have no living attacker
 * @param defender the entity receiving the damage
 * @param source the damage source
 * @param originalDamage the incoming damage amount the context was created with
 * @param elementalBreakdown accumulated per-element damage
 * @param activeCombatType null at construction; set later by a pipeline stage
 * @param isProcessed true once the pipeline has run on this context
 */
public record DamageContext(
        @Nullable class_1309 attacker,
        class_1309 defender,
        class_1282 source,
        float originalDamage,
        Map<ElementType, Float> elementalBreakdown,
        @Nullable CombatType activeCombatType,
        boolean isProcessed
) {
    /** Returns a copy with the given elemental breakdown map. */
    public DamageContext withBreakdown(Map<ElementType, Float> breakdown) {
        // The map is stored as given and not copied. Every with* copy passes along the same map
        // instance, so a mutation is visible through all contexts holding it.
        return new DamageContext(attacker, defender, source, originalDamage, breakdown, activeCombatType, isProcessed);
    }

    /** Returns a copy with the given active combat type set. */
    public DamageContext withCombatType(CombatType type) {
        return new DamageContext(attacker, defender, source, originalDamage, elementalBreakdown, type, isProcessed);
    }

    /** Returns a copy with the given processed flag. */
    public DamageContext withProcessed(boolean processed) {
        return new DamageContext(attacker, defender, source, originalDamage, elementalBreakdown, activeCombatType, processed);
    }

    /** Sum of all values in the elemental breakdown map. */
    public float totalDamage() {
        // An empty breakdown sums to 0. A null value in the map would fail when it is unboxed
        // here.
        return elementalBreakdown.values().stream().reduce(0f, Float::sum);
    }

    /** True when the elemental breakdown contains at least one entry. */
    public boolean hasBreakdown() {
        return !elementalBreakdown.isEmpty();
    }

    /** True when an attacker LivingEntity is present. */
    public boolean hasAttacker() {
        return attacker != null;
    }

    /** Factory: creates a fresh context with an empty breakdown and no active combat type. */
    public static DamageContext create(
            @Nullable class_1309 attacker,
            class_1309 defender,
            class_1282 source,
            float damage
    ) {
        // Each fresh context gets its own mutable HashMap. isProcessed starts false and is only
        // set true by DamagePipeline.execute on the server.
        return new DamageContext(attacker, defender, source, damage, new HashMap<>(), null, false);
    }

    /**
     * Constructs a DamageContext from a damage source.
     * The attacker is the source's attacker if it is a living entity, otherwise null.
     */
    public static DamageContext fromSource(class_1309 defender, class_1282 source, float damage) {
        // A non-living source entity, or none at all, leaves attacker null, so callers must check
        // hasAttacker() first.
        class_1309 attacker = source.method_5529() instanceof class_1309 livingAttacker ? livingAttacker : null;
        return create(attacker, defender, source, damage);
    }

    @Nullable
    public class_1309 attacker() {
        return attacker;
    }

    @Nullable
    public CombatType activeCombatType() {
        return activeCombatType;
    }
}
