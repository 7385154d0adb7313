/*
 * Converts a basic main-hand weapon attack into per-element damage using the held item's data
 * entry. resolve first checks WeaponAttackSourceUtil's basic-attack test, then needs an attacker,
 * a non-empty main-hand item and a data entry, returning empty if any is missing.
 * resolveFromItemData follows the same formula as the projectile path, but has no fire override.
 * determineCombatType picks a type from the damage source's tags and falls back to the item's
 * largest combat multiplier, so the type can be null. A null type means no combat scaling and no
 * combat bonuses.
 */
package com.fenrolor.leklai.feature.damage.resolver;

import com.fenrolor.leklai.common.data.ItemElementDataEntry;
import com.fenrolor.leklai.common.init.core.LeklaiTags;
import com.fenrolor.leklai.common.util.WeaponAttackSourceUtil;
import com.fenrolor.leklai.feature.damage.CombatType;
import com.fenrolor.leklai.feature.damage.DamageDebugStore;
import com.fenrolor.leklai.feature.damage.ElementType;
import com.fenrolor.leklai.feature.damage.pipeline.DamageContext;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;

/**
 * Resolves elemental breakdown for basic weapon attacks.
 */
public class WeaponResolver implements ElementResolver {

    @Override
    public Optional<ResolvedDamage> resolve(DamageContext context) {
        // Attacks that are not basic weapon attacks are rejected before any attacker or item
        // lookup.
        if (!isBasicWeaponAttack(context)) {
            return Optional.empty();
        }

        LivingEntity attacker = context.attacker();
        if (attacker == null) {
            return Optional.empty();
        }

        // The main-hand stack is read when the hit resolves, so the item held at that moment
        // decides the elements.
        ItemStack weapon = attacker.getMainHandItem();
        if (weapon.isEmpty()) {
            return Optional.empty();
        }

        Optional<ItemElementDataEntry> entryOpt =
            ItemElementDataEntry.getEntry(attacker.level().registryAccess(), weapon.getItem());

        if (entryOpt.isEmpty()) {
            return Optional.empty();
        }

        DamageDebugStore.recordDetail("WeaponResolver", "Resolving from weapon: %s", weapon.getItem());

        return resolveFromItemData(context, attacker, weapon, entryOpt.get());
    }

    private Optional<ResolvedDamage> resolveFromItemData(DamageContext context, LivingEntity attacker,
                                                          ItemStack weapon, ItemElementDataEntry itemData) {
        double powerBudget = itemData.powerBudget();

        // Determine combat type and scale damage
        CombatType activeCombatType = determineCombatType(context, itemData);
        float scaledDamage = context.originalDamage();

        // With a null combat type, scaledDamage stays at the original damage and the per-element
        // combat bonus and multiplier keep their neutral values below.
        if (activeCombatType != null && activeCombatType.hasAttributes()) {
            double combatMultiplier = itemData.combatMultipliers().getOrDefault(activeCombatType.damageFlat, 1.0);
            scaledDamage = context.originalDamage() * (float) combatMultiplier;

            DamageDebugStore.recordDetail("WeaponResolver", "Combat scaling: %.2f x %.2f (%s multiplier) = %.2f",
                context.originalDamage(), combatMultiplier, activeCombatType.name, scaledDamage);
        }

        Map<Holder<Attribute>, Double> elementalRatios = EnchantmentElementModifier.modify(
            itemData.elementalRatios(), weapon, attacker.level().registryAccess());

        Map<ElementType, Float> elementalDamage = new HashMap<>();

        for (Map.Entry<Holder<Attribute>, Double> entry : elementalRatios.entrySet()) {
            ElementType elementType = ElementType.fromDamageAttribute(entry.getKey());
            if (elementType != null && entry.getValue() > 0) {
                double ratio = entry.getValue();
                // Share of this element: scaled damage × ratio × power budget; e.g. 12 × 0.5 × 1.0
                // = 6.
                float baseDamage = (float) (scaledDamage * ratio * powerBudget);

                float elementalBonus = (float) attacker.getAttributeValue(elementType.damageFlat);
                float affinity = (float) attacker.getAttributeValue(elementType.damageMult);

                float combatBonus = 0;
                float combatMultiplier = 1.0f;

                if (activeCombatType != null && activeCombatType.hasAttributes()) {
                    float combatWeight = (float) itemData.combatWeight();
                    combatBonus = (float) attacker.getAttributeValue(activeCombatType.damageFlat) * combatWeight;
                    combatMultiplier = 1.0f + ((float) attacker.getAttributeValue(activeCombatType.damageMult) * combatWeight);
                }

                // Without a combat type this reduces to (base + element bonus) × (1 + affinity);
                // e.g. (6 + 1) × 1.5 = 10.5.
                float finalElementDamage = (baseDamage + elementalBonus + combatBonus) * (1.0f + affinity) * combatMultiplier;

                if (finalElementDamage > 0) {
                    elementalDamage.put(elementType, finalElementDamage);
                    DamageDebugStore.recordDetail("WeaponResolver",
                        "%s (from weapon): %.2f scaled_base + %.2f ele_bonus + %.2f %s_bonus x %.2f ele_mult x %.2f combat_mult = %.2f",
                        elementType.name, baseDamage, elementalBonus, combatBonus,
                        activeCombatType != null ? activeCombatType.name : "none",
                        1.0f + affinity, combatMultiplier, finalElementDamage);
                }
            }
        }

        if (elementalDamage.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(ResolvedDamage.of(elementalDamage, activeCombatType));
    }

    private boolean isBasicWeaponAttack(DamageContext context) {
        return WeaponAttackSourceUtil.isBasicWeaponAttack(context.source(), context.attacker());
    }

    private CombatType determineCombatType(DamageContext context, ItemElementDataEntry itemData) {
        // Use context damage source tags to determine combat type
        if (context.source().is(LeklaiTags.DamageTags.PROJECTILE_DAMAGE)) {
            if (itemData.combatMultipliers().containsKey(CombatType.RANGED.damageFlat)) {
                return CombatType.RANGED;
            }
        } else if (context.source().is(LeklaiTags.DamageTags.MELEE_DAMAGE) ||
                   context.source().is(DamageTypeTags.IS_PLAYER_ATTACK)) {
            if (itemData.combatMultipliers().containsKey(CombatType.MELEE.damageFlat)) {
                return CombatType.MELEE;
            }
        } else if (context.source().is(LeklaiTags.DamageTags.MAGIC_DAMAGE)) {
            if (itemData.combatMultipliers().containsKey(CombatType.MAGIC.damageFlat)) {
                return CombatType.MAGIC;
            }
        }

        // Fallback: use highest combat multiplier
        var highest = itemData.combatMultipliers().entrySet().stream()
            .max(Comparator.comparingDouble(Map.Entry::getValue))
            .orElse(null);

        // Maps the winning multiplier key back to its combat type; null when the item lists no
        // multipliers.
        return highest != null ? CombatType.fromDamageAttribute(highest.getKey()) : null;
    }

    @Override
    public String name() {
        return "Weapon";
    }
}
