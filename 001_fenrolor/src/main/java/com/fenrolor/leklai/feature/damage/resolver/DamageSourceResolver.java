/*
 * Resolves damage whose source tag maps to a non-neutral element into a breakdown with a single
 * element. It declines neutral sources and basic weapon attacks so that later resolvers in the
 * chain can take them. With no attacker, the original damage passes through unscaled and without a
 * combat type. With an attacker, the attacker's flat bonus and multiplier for that element are
 * applied, and a combat type is chosen from the source's tags.
 */
package com.fenrolor.leklai.feature.damage.resolver;

import com.fenrolor.leklai.common.init.core.LeklaiTags;
import com.fenrolor.leklai.common.init.impl.ModElementMapping;
import com.fenrolor.leklai.common.util.WeaponAttackSourceUtil;
import com.fenrolor.leklai.feature.damage.CombatType;
import com.fenrolor.leklai.feature.damage.DamageDebugStore;
import com.fenrolor.leklai.feature.damage.ElementType;
import com.fenrolor.leklai.feature.damage.pipeline.DamageContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;

public class DamageSourceResolver implements ElementResolver {

    @Override
    public Optional<ResolvedDamage> resolve(DamageContext context) {
        ElementType sourceElement = ModElementMapping.getElementFromSource(context.source());

        // Returning empty hands the context to the next resolver in the chain.
        if (sourceElement == ElementType.NEUTRAL) return Optional.empty();
        if (isBasicWeaponAttack(context)) return Optional.empty();

        DamageDebugStore.recordDetail("DamageSourceResolver", "Resolving from DamageSource tag: %s", sourceElement.name);

        LivingEntity attacker = context.attacker();
        if (attacker == null) {
            // Environmental damage gets no attribute scaling and a null combat type.
            Map<ElementType, Float> breakdown = Map.of(sourceElement, context.originalDamage());
            DamageDebugStore.recordDetail("DamageSourceResolver", "%s (environment): %.2f", sourceElement.name, context.originalDamage());
            return Optional.of(ResolvedDamage.of(breakdown));
        }

        float elementalBonus = (float) attacker.getAttributeValue(sourceElement.damageFlat);
        float affinity = (float) attacker.getAttributeValue(sourceElement.damageMult);
        // Worked example: original damage 4, flat bonus 2 and affinity 0.5 give (4 + 2) × 1.5 = 9.
        // With an affinity of 0 the result is just the sum.
        float finalDamage = (context.originalDamage() + elementalBonus) * (1.0f + affinity);

        Map<ElementType, Float> breakdown = new HashMap<>();
        breakdown.put(sourceElement, finalDamage);

        DamageDebugStore.recordDetail("DamageSourceResolver", "%s (from source): %.2f base + %.2f bonus x %.2f affinity = %.2f",
                sourceElement.name, context.originalDamage(), elementalBonus, 1.0f + affinity, finalDamage);

        CombatType combatType = determineCombatType(context);
        return Optional.of(ResolvedDamage.of(breakdown, combatType));
    }

    private boolean isBasicWeaponAttack(DamageContext context) {
        return WeaponAttackSourceUtil.isBasicWeaponAttack(context.source(), context.attacker());
    }

    /**
     * Tags are checked in the order projectile, magic, melee, so a source tagged both projectile
     * and magic is RANGED. Every path that gets past the first two checks returns MELEE, which
     * makes MELEE the result for any untagged source.
     */
    private CombatType determineCombatType(DamageContext context) {
        if (context.source().is(LeklaiTags.DamageTags.PROJECTILE_DAMAGE)) return CombatType.RANGED;
        if (context.source().is(LeklaiTags.DamageTags.MAGIC_DAMAGE)) return CombatType.MAGIC;
        if (context.source().is(LeklaiTags.DamageTags.MELEE_DAMAGE) || context.source().is(DamageTypeTags.IS_PLAYER_ATTACK)) {
            return CombatType.MELEE;
        }
        return CombatType.MELEE;
    }

    @Override
    public String name() {
        return "DamageSource";
    }
}
