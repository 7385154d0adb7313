package com.fenrolor.leklai.system.damage.resolver;

import com.fenrolor.leklai.common.data.ItemElementDataEntry;
import com.fenrolor.leklai.system.damage.CombatType;
import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1676;
import net.minecraft.class_1799;
import net.minecraft.class_6880;

/**
 * Resolver for projectiles.
 * Uses the element data attached to the weapon item that fired the projectile.
 *
 * Combat type determination:
 * - RANGED if the item's combatRatios contain a ranged ratio
 * - Otherwise the combat type with the highest ratio
 * - Inherits combat scaling bonuses from the item data
 */
public class ProjectileResolver implements ElementResolver {
    private static final boolean DEBUG = false;

    @SuppressWarnings("EmptyMethod")
    private static void debugLog(String message, Object... args) {
    }

    @Override
    public Optional<ResolvedDamage> resolve(DamageContext context) {
        // Get the projectile item stack
        class_1799 projectileItem = getProjectileItem(context);
        // An empty stack means the direct entity is not a projectile or carries no weapon, so the
        // resolver declines.
        if (projectileItem.method_7960()) {
            return Optional.empty();
        }

        // Try to resolve from item data
        class_1309 attacker = context.attacker();
        if (attacker == null) {
            return Optional.empty();
        }

        // Item data is looked up for the firing weapon's item, and a missing entry makes the
        // resolver decline.
        Optional<ItemElementDataEntry> entryOpt = ItemElementDataEntry.getEntry(
                attacker.method_73183().method_30349(),
                projectileItem.method_7909()
        );

        if (entryOpt.isEmpty()) {
            return Optional.empty();
        }

        debugLog("Resolving from projectile item: %s", projectileItem.method_7909());

        // Calculate damage using projectile's item data
        return resolveFromItemData(context, attacker, projectileItem, entryOpt.get());
    }

    /**
     * Resolves damage using projectile item's element and combat type data.
     * Applies: base → combat scaling → elemental scaling → affinity multiplier
     */
    private Optional<ResolvedDamage> resolveFromItemData(
            DamageContext context,
            class_1309 attacker,
            class_1799 item,
            ItemElementDataEntry itemData) {

        // Get projectile's power budget
        double powerBudget = itemData.powerBudget();

        // Determine combat type from projectile's combatRatios
        CombatType combatType = determineCombatType(context, itemData);

        // Apply combat type scaling to base damage
        float scaledDamage = context.originalDamage();

        // A null combat type, or one without attributes, leaves the damage unscaled.
        if (combatType != null && combatType.hasAttributes()) {
            // A missing ratio defaults to 1.0. For example, 8 damage at ratio 0.75 becomes 6.
            double combatRatio = itemData.combatRatios().getOrDefault(combatType.damageFlat, 1.0);
            scaledDamage = context.originalDamage() * (float) combatRatio;
            debugLog("Combat scaling: %.2f x %.2f (%s ratio) = %.2f",
                    context.originalDamage(), combatRatio, combatType.name, scaledDamage);
        }

        // Read projectile's elemental ratios, applying enchantment overrides
        var ratios = com.fenrolor.leklai.system.damage.resolver.EnchantmentElementModifier.modify(
                itemData.elementalRatios(),
                item,
                attacker.method_73183().method_30349());

        // If projectile is on fire (flaming arrow), force FIRE element
        class_1297 directEntity = context.source().method_5526();
        // This runs after modify, so a burning projectile overrides any enchantment blend.
        if (directEntity != null && directEntity.method_5809()) {
            ratios = com.fenrolor.leklai.system.damage.resolver.EnchantmentElementModifier.forceElement(
                    ratios, ElementType.FIRE);
            debugLog("Projectile on fire → 100%% fire element");
        }

        // Build breakdown
        Map<ElementType, Float> elementalDamage = new HashMap<>();

        for (var entry : ratios.entrySet()) {
            ElementType elementType = ElementType.fromDamageAttribute(entry.getKey());
            // Keys that map to no element, and zero ratios, are skipped.
            if (elementType != null && entry.getValue() > 0.0) {
                double ratio = entry.getValue();

                // Calculate damage for this element using SCALED damage
                float baseDamage = (float) (scaledDamage * ratio * powerBudget);

                // Apply elemental attribute scaling (flat bonus + multiplier)
                float elementalBonus = (float) attacker.method_45325(elementType.damageFlat);
                float affinity = (float) attacker.method_45325(elementType.damageMult);

                // Apply combat attribute scaling from projectile's combat type
                float combatBonus = 0.0f;
                float combatMultiplier = 1.0f;

                if (combatType != null && combatType.hasAttributes()) {
                    // The combat bonus uses the item's combatWeight and is the same for every
                    // element, so the flat combat bonus is added once per element entry.
                    float combatWeight = (float) itemData.combatWeight();
                    combatBonus = (float) attacker.method_45325(combatType.damageFlat) * combatWeight;
                    combatMultiplier = 1.0f + (float) attacker.method_45325(combatType.damageMult) * combatWeight;
                }

                // Final calculation: (base + elemental bonus + combat bonus) * (1 + affinity) * combat_multiplier
                float finalElementDamage = (baseDamage + elementalBonus + combatBonus)
                        * (1.0f + affinity)
                        * combatMultiplier;

                if (finalElementDamage > 0) {
                    // Each element key appears once in ratios, so put cannot overwrite an earlier
                    // value.
                    elementalDamage.put(elementType, finalElementDamage);
                    debugLog("%s (from projectile): %.2f scaled_base + %.2f ele_bonus + %.2f combat_bonus x %.2f ele_mult x %.2f combat_mult = %.2f",
                            elementType.name, baseDamage, elementalBonus, combatBonus,
                            (1.0f + affinity), combatMultiplier, finalElementDamage);
                }
            }
        }

        if (elementalDamage.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(ResolvedDamage.of(elementalDamage, combatType));
    }

    /**
     * Determines combat type from projectile's combatRatios.
     * Returns RANGED if a ranged ratio is present, otherwise the combat type
     * with the highest ratio, or RANGED if no ratios are specified.
     */
    private CombatType determineCombatType(DamageContext context, ItemElementDataEntry itemData) {
        // Any RANGED ratio wins, whatever its size compared with the other ratios.
        if (itemData.combatRatios().containsKey(CombatType.RANGED.damageFlat)) {
            return CombatType.RANGED;
        }

        // Find combat type with highest ratio
        Map.Entry<class_6880<class_1320>, Double> highest = itemData.combatRatios().entrySet().stream()
                .max(Comparator.comparingDouble(Map.Entry::getValue))
                .orElse(null);

        // Empty combatRatios leave highest null, and the default below applies.
        if (highest != null) {
            return CombatType.fromDamageAttribute(highest.getKey());
        }

        return CombatType.RANGED; // Default for projectiles
    }

    /**
     * Get the projectile item stack from the damage context.
     * Uses the weapon item that fired the projectile (bow, crossbow).
     */
    private class_1799 getProjectileItem(DamageContext context) {
        class_1297 directEntity = context.source().method_5526();

        if (directEntity instanceof class_1676 projectile) {
            debugLog("Found Projectile: %s", directEntity.method_5864().method_5882());
            // Use the weapon item that fired this projectile
            // This preserves its enchantments
            class_1799 weaponItem = projectile.method_59958();
            // A null weapon is treated as an empty stack.
            return weaponItem != null ? weaponItem : class_1799.field_8037;
        }

        return class_1799.field_8037;
    }

    @Override
    public int priority() {
        return 300; // Runs after DamageSourceResolver
    }

    @Override
    public String name() {
        return "Projectile";
    }
}
