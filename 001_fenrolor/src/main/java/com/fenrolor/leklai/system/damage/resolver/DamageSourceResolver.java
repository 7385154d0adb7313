/*
 * Turns a damage source whose tag-mapped element is not neutral into a single-element damage
 * breakdown, scaled by the attacker's flat bonus and multiplier attributes for that element.
 * Neutral sources and basic weapon attacks return empty, so the chain moves on to later resolvers
 * or its own fallback. The combat type is picked from the source's tags in a fixed order.
 */
package com.fenrolor.leklai.system.damage.resolver;

import com.fenrolor.leklai.common.init.LeklaiTags;
import com.fenrolor.leklai.common.init.ModElementMapping;
import com.fenrolor.leklai.common.util.WeaponAttackSourceUtil;
import com.fenrolor.leklai.system.damage.CombatType;
import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;

/**
 * Resolves elements from DamageSource tags (by-element and by-specific-source)
 * using ModElementMapping.
 */
public class DamageSourceResolver implements ElementResolver {
    private static final boolean DEBUG = false;

    @Override
    public Optional<ResolvedDamage> resolve(DamageContext context) {
        ElementType sourceElement = ModElementMapping.getElementFromSource(context.source());

        // A neutral result means no element applies here, so resolution passes on to the next
        // resolver.
        if (sourceElement == ElementType.NEUTRAL) {
            return Optional.empty();
        }

        // Skip basic weapon attacks - let WeaponResolver handle those
        if (isBasicWeaponAttack(context)) {
            return Optional.empty();
        }

        debugLog("Resolving from DamageSource tag: %s", sourceElement.name);

        LivingEntity attacker = context.attacker();
        // With no attacker there are no attributes to read, so the original damage passes through
        // unchanged and the combat type stays null.
        if (attacker == null) {
            // No attacker = no scaling bonuses
            Map<ElementType, Float> breakdown = Map.of(sourceElement, context.originalDamage());
            return Optional.of(ResolvedDamage.of(breakdown));
        }

        // Apply elemental scaling
        float elementalBonus = (float) attacker.getAttributeValue(sourceElement.damageFlat);
        float affinity = (float) attacker.getAttributeValue(sourceElement.damageMult);
        // The flat bonus is added before the multiplier. For example, 10 base, 2 bonus and 0.5
        // affinity gives (10 + 2) × 1.5 = 18.
        float finalDamage = (context.originalDamage() + elementalBonus) * (1.0f + affinity);

        Map<ElementType, Float> breakdown = new HashMap<>();
        breakdown.put(sourceElement, finalDamage);

        debugLog("%s (from source): %.2f base + %.2f bonus x %.2f affinity = %.2f",
                sourceElement.name, context.originalDamage(), elementalBonus, 1.0f + affinity, finalDamage);

        CombatType combatType = determineCombatType(context);
        return Optional.of(ResolvedDamage.of(breakdown, combatType));
    }

    /**
     * Check if this is a basic weapon attack that should use WeaponResolver
     */
    private boolean isBasicWeaponAttack(DamageContext context) {
        return WeaponAttackSourceUtil.isBasicWeaponAttack(context.source(), context.attacker());
    }

    private CombatType determineCombatType(DamageContext context) {
        // The order of checks matters: a source tagged both projectile and magic resolves to
        // RANGED.
        if (context.source().is(LeklaiTags.DamageTags.PROJECTILE_DAMAGE)) {
            return CombatType.RANGED;
        }
        if (context.source().is(LeklaiTags.DamageTags.MAGIC_DAMAGE)) {
            return CombatType.MAGIC;
        }
        // Untagged sources also end up as MELEE, so this check does not change the result.
        if (context.source().is(LeklaiTags.DamageTags.MELEE_DAMAGE) ||
                context.source().is(DamageTypeTags.IS_PLAYER_ATTACK)) {
            return CombatType.MELEE;
        }
        return CombatType.MELEE;
    }

    @Override
    public int priority() {
        // The chain sorts resolvers in ascending priority, so this one runs after HybridSource
        // (100) and before Projectile (300).
        return 200;
    }

    @Override
    public String name() {
        return "DamageSource";
    }

    private static void debugLog(String message, Object... args) {
    }
}
