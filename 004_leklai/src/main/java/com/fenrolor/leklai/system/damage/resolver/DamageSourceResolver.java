package com.fenrolor.leklai.system.damage.resolver;

import com.fenrolor.leklai.common.init.LeklaiTags;
import com.fenrolor.leklai.common.init.ModElementMapping;
import com.fenrolor.leklai.system.damage.CombatType;
import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1309;
import net.minecraft.class_8103;

/**
 * Handles damage sources that explicitly declare their element via DamageTypes tags.
 * Examines damage source tags to determine elemental type.
 */
public class DamageSourceResolver implements ElementResolver {
    private static final boolean DEBUG = false;

    @SuppressWarnings("EmptyMethod")
    private static void debugLog(String message, Object... args) {
    }

    @Override
    public Optional<ResolvedDamage> resolve(DamageContext context) {
        // Check damage type tags
        ElementType sourceElement = ModElementMapping.getElementFromSource(context.source());
        // NEUTRAL means the source has no element mapping, so this resolver declines and the chain
        // moves on.
        if (sourceElement == ElementType.NEUTRAL) {
            return Optional.empty();
        }

        // Exempt basic weapon attacks without elemental data
        if (isBasicWeaponAttack(context)) {
            return Optional.empty();
        }

        debugLog("Resolving from DamageSource tag: %s", sourceElement.name);

        // Extract attacker for attribute bonuses
        class_1309 attacker = context.attacker();
        // With no attacker there are no attributes to read, so the raw damage goes wholly to the
        // source element and no combat type is given.
        if (attacker == null) {
            // No attacker, use unscaled damage
            Map<ElementType, Float> breakdown = Map.of(
                    sourceElement, context.originalDamage()
            );
            return Optional.of(ResolvedDamage.of(breakdown));
        }

        // Calculate final damage with attribute scaling
        // Apply flat bonus first, then multiplier
        float elementalBonus = (float) attacker.method_45325(sourceElement.damageFlat);
        float affinity = (float) attacker.method_45325(sourceElement.damageMult);
        // The flat bonus is added before the multiplier: 6 base, +2 flat, 0.5 affinity gives (6 +
        // 2) * 1.5 = 12.
        float finalDamage = (context.originalDamage() + elementalBonus) * (1.0f + affinity);

        // Return breakdown
        Map<ElementType, Float> breakdown = new HashMap<>();
        breakdown.put(sourceElement, finalDamage);

        debugLog("%s (from source): %.2f base + %.2f bonus x %.2f affinity = %.2f",
                sourceElement.name, context.originalDamage(), elementalBonus, 1.0f + affinity, finalDamage);

        // Determine combat type from damage source
        CombatType combatType = determineCombatType(context);

        return Optional.of(ResolvedDamage.of(breakdown, combatType));
    }

    /**
     * Checks if this is a basic weapon attack (no specific element set).
     * If true, exempt it from DamageSourceResolver so later resolvers can handle it.
     */
    private boolean isBasicWeaponAttack(DamageContext context) {
        // If ModElementMapping found an elemental tag, it's not basic
        if (ModElementMapping.hasElementalOrMagicTag(context.source())) {
            return false;
        }

        // Without an elemental/magic tag, any of these tags marks a plain weapon attack
        return context.source().method_48789(class_8103.field_50104) ||
                context.source().method_48789(LeklaiTags.DamageTags.MELEE_DAMAGE) ||
                context.source().method_48789(LeklaiTags.DamageTags.PROJECTILE_DAMAGE);
    }

    @Override
    public int priority() {
        return 200; // Higher number runs later
    }

    @Override
    public String name() {
        return "DamageSource";
    }

    private CombatType determineCombatType(DamageContext context) {
        // The tags are checked in this order, so a source tagged both projectile and magic is
        // RANGED.
        if (context.source().method_48789(LeklaiTags.DamageTags.PROJECTILE_DAMAGE)) {
            return CombatType.RANGED;
        } else if (context.source().method_48789(LeklaiTags.DamageTags.MAGIC_DAMAGE)) {
            return CombatType.MAGIC;
        } else if (context.source().method_48789(LeklaiTags.DamageTags.MELEE_DAMAGE) ||
                 context.source().method_48789(class_8103.field_50104)) {
            return CombatType.MELEE;
        }
        // Sources with none of these tags also count as MELEE.
        return CombatType.MELEE; // Default
    }
}
