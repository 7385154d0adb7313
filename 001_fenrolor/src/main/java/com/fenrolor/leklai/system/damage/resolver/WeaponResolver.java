/*
 * Computes an elemental damage breakdown for basic weapon attacks from the attacker's main-hand
 * item and its ItemElementDataEntry. resolve runs the gating checks. resolveFromItemData then
 * picks a combat type with determineCombatType and scales the original damage by that type's
 * ratio. It lets EnchantmentElementModifier adjust the item's elemental ratios, then combines each
 * ratio with the power budget and the attacker's element and combat attributes. The result holds
 * the per-element map and the chosen combat type, or is empty when no element ends up positive.
 */
package com.fenrolor.leklai.system.damage.resolver;

import com.fenrolor.leklai.common.data.ItemElementDataEntry;
import com.fenrolor.leklai.common.init.LeklaiTags;
import com.fenrolor.leklai.common.util.WeaponAttackSourceUtil;
import com.fenrolor.leklai.system.damage.CombatType;
import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;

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
 * Resolves damage from equipped weapon elemental data.
 * Priority 400 (standard weapon resolution).
 * Only activates for basic weapon attacks.
 */
public class WeaponResolver implements ElementResolver {

    private static final boolean DEBUG = false;

    private static void debugLog(String message, Object... args) {
    }

    /**
     * Returns empty unless WeaponAttackSourceUtil reports a basic weapon attack, an attacker
     * exists, the main hand is not empty, and the main-hand item has an entry in the attacker's
     * level registry. The off hand is never read.
     */
    @Override
    public Optional<ResolvedDamage> resolve(DamageContext context) {
        // Only process if this is a basic weapon attack
        if (!isBasicWeaponAttack(context)) {
            return Optional.empty();
        }

        LivingEntity attacker = context.attacker();
        if (attacker == null) return Optional.empty();

        // Get main hand weapon
        ItemStack weapon = attacker.getMainHandItem();
        if (weapon.isEmpty()) return Optional.empty();

        // Get item element data from registry
        Optional<ItemElementDataEntry> entryOpt = ItemElementDataEntry.getEntry(
                attacker.level().registryAccess(),
                weapon.getItem()
        );

        if (entryOpt.isEmpty()) return Optional.empty();

        debugLog("Resolving from weapon: %s", weapon.getItem());

        return resolveFromItemData(context, attacker, weapon, entryOpt.get());
    }

    private Optional<ResolvedDamage> resolveFromItemData(DamageContext context, LivingEntity attacker,
                                                          ItemStack weapon, ItemElementDataEntry itemData) {
        double powerBudget = itemData.powerBudget();

        // Determine active combat type
        CombatType activeCombatType = determineCombatType(context, itemData);

        // Apply combat type scaling to base damage if applicable
        float scaledDamage = context.originalDamage();
        // The ratio is looked up by the combat type's damageFlat attribute and defaults to 1.0, so
        // a type absent from combatRatios leaves the damage as is. A null type, or one without
        // attributes, skips scaling.
        if (activeCombatType != null && activeCombatType.hasAttributes()) {
            double combatRatio = itemData.combatRatios().getOrDefault(activeCombatType.damageFlat, 1.0);
            scaledDamage = context.originalDamage() * (float) combatRatio;
            debugLog("Combat scaling: %.2f x %.2f (%s ratio) = %.2f",
                    context.originalDamage(), combatRatio, activeCombatType.name, scaledDamage);
        }

        // Apply enchantment modifications to elemental ratios
        Map<Holder<Attribute>, Double> elementalRatios =
                EnchantmentElementModifier.modify(
                        itemData.elementalRatios(), weapon, attacker.level().registryAccess()
                );

        Map<ElementType, Float> elementalDamage = new HashMap<>();

        // Process each elemental component
        for (var entry : elementalRatios.entrySet()) {
            ElementType elementType = ElementType.fromDamageAttribute(entry.getKey());
            // Keys that are not element damage attributes, and ratios of zero or below, add
            // nothing, even if the attacker has flat bonuses for that element.
            if (elementType == null || entry.getValue() <= 0) continue;

            double ratio = entry.getValue();

            // Base: scaledDamage × elemental_ratio × powerBudget
            float baseDamage = (float) (scaledDamage * ratio * powerBudget);

            // Attacker elemental bonuses (always active)
            float elementalBonus = (float) attacker.getAttributeValue(elementType.damageFlat);
            float affinity = (float) attacker.getAttributeValue(elementType.damageMult);

            // Combat type bonuses, weighted by the item's combat weight
            float combatBonus = 0f;
            float combatMultiplier = 1f;
            // Both combat terms scale with combatWeight; a weight of 0 gives a bonus of 0 and a
            // multiplier of 1, so combat attributes then have no effect.
            if (activeCombatType != null && activeCombatType.hasAttributes()) {
                float combatWeight = (float) itemData.combatWeight();
                combatBonus = (float) attacker.getAttributeValue(activeCombatType.damageFlat) * combatWeight;
                combatMultiplier = 1f + ((float) attacker.getAttributeValue(activeCombatType.damageMult) * combatWeight);
            }

            // Formula: (base + bonus) × (1 + affinity) × combatMult
            float finalElementDamage = (baseDamage + elementalBonus + combatBonus) * (1f + affinity) * combatMultiplier;

            // Example: original 10 with combat ratio 0.8 gives 8; element ratio 0.5 and budget 1.2
            // give a base of 4.8. Adding elemental bonus 2 and combat flat 3 × weight 0.5 gives
            // 8.3. Times (1 + 0.2) for affinity and 1 + 0.4 × 0.5 = 1.2 for combat, that gives
            // about 11.95. Results of zero or below, as with affinity under -1, are left out.
            if (finalElementDamage > 0) {
                elementalDamage.put(elementType, finalElementDamage);
                debugLog("%s (from weapon): %.2f scaled_base + %.2f ele_bonus + %.2f %s_bonus x %.2f ele_mult x %.2f combat_mult = %.2f",
                        elementType.name, baseDamage, elementalBonus, combatBonus,
                        activeCombatType != null ? activeCombatType.name : "none",
                        1f + affinity, combatMultiplier, finalElementDamage);
            }
        }

        // Empty when every element was skipped, so a ResolvedDamage with an empty map is never
        // returned.
        if (elementalDamage.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(ResolvedDamage.of(elementalDamage, activeCombatType));
    }

    private boolean isBasicWeaponAttack(DamageContext context) {
        return WeaponAttackSourceUtil.isBasicWeaponAttack(
                context.source(),
                context.attacker()
        );
    }

    /**
     * The tag checks form one if/else chain: projectile first, then melee or the vanilla
     * player-attack tag, then magic. Only the first matching tag counts. If the item has no ratio
     * for that type, control falls to the highest-ratio fallback instead of trying later tags, so
     * a projectile hit on an item with only melee and magic ratios takes whichever of those is
     * larger.
     */
    private CombatType determineCombatType(DamageContext context, ItemElementDataEntry itemData) {
        // Check for projectile/ranged
        if (context.source().is(LeklaiTags.DamageTags.PROJECTILE_DAMAGE)) {
            if (itemData.combatRatios().containsKey(CombatType.RANGED.damageFlat)) {
                return CombatType.RANGED;
            }
        }

        // Check for melee
        else if (context.source().is(LeklaiTags.DamageTags.MELEE_DAMAGE) ||
            context.source().is(DamageTypeTags.IS_PLAYER_ATTACK)) {
            if (itemData.combatRatios().containsKey(CombatType.MELEE.damageFlat)) {
                return CombatType.MELEE;
            }
        }

        // Check for magic
        else if (context.source().is(LeklaiTags.DamageTags.MAGIC_DAMAGE)) {
            if (itemData.combatRatios().containsKey(CombatType.MAGIC.damageFlat)) {
                return CombatType.MAGIC;
            }
        }

        // Default to highest combat type in item data
        var highest = itemData.combatRatios().entrySet().stream()
                .max(Comparator.comparingDouble(Map.Entry::getValue))
                .orElse(null);

        // Null when combatRatios is empty.
        if (highest != null) {
            return CombatType.fromDamageAttribute(highest.getKey());
        }

        return null;
    }

    @Override
    public int priority() {
        return 400;
    }

    @Override
    public String name() {
        return "Weapon";
    }
}
