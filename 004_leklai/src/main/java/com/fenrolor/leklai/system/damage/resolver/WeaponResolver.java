/*
 * Turns a basic melee or projectile hit into per-element damage using the attacker's weapon data.
 * resolve checks the damage source tags, a present attacker, a non-empty method_6047 stack and an
 * ItemElementDataEntry for its item, then hands off to resolveFromItemData. That method picks a
 * combat type with determineCombatType and scales the original damage by that type's ratio. It
 * then lets EnchantmentElementModifier adjust the elemental ratios and builds one damage value per
 * element from the ratio, the item's power budget and the attacker's attribute values. An empty
 * Optional means the resolver declined the hit, either because a check failed or because no
 * element ended with positive damage.
 */
package com.fenrolor.leklai.system.damage.resolver;

import com.fenrolor.leklai.common.data.ItemElementDataEntry;
import com.fenrolor.leklai.common.init.LeklaiTags;
import com.fenrolor.leklai.common.init.ModElementMapping;
import com.fenrolor.leklai.system.damage.CombatType;
import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_8103;

/**
 * Priority 400: Resolve damage from weapon data (basic attacks).
 *
 * Only active for basic melee/ranged damage without elemental or magic tags.
 * Distributes flat damage across elements based on weapon ratios.
 *
 * Enchantments may modify elemental ratios.
 */
public class WeaponResolver implements ElementResolver {
    private static final boolean DEBUG = false;

    @Override
    public Optional<ResolvedDamage> resolve(DamageContext context) {
        // Checked first, so a hit carrying elemental or magic tags, or none of the three basic
        // tags, skips every later lookup.
        if (!isBasicWeaponAttack(context)) {
            return Optional.empty();
        }

        var attacker = context.attacker();
        // Without an attacker there is no stack to read, so the resolver declines.
        if (attacker == null) return Optional.empty();

        var weapon = attacker.method_6047();
        if (weapon.method_7960()) {
            return Optional.empty();
        }

        // Item data is looked up through the attacker's method_73183().method_30349() value. Items
        // without an entry get no weapon-based resolution.
        var entry = ItemElementDataEntry.getEntry(
                attacker.method_73183().method_30349(), weapon.method_7909());

        if (entry.isEmpty()) {
            return Optional.empty();
        }

        debugLog("Resolving from weapon: %s", weapon.method_7909());
        return resolveFromItemData(context, attacker, weapon, entry.get());
    }

    private Optional<ResolvedDamage> resolveFromItemData(DamageContext context,
                                                          class_1309 attacker,
                                                          class_1799 weapon,
                                                          ItemElementDataEntry itemData) {
        // powerBudget multiplies every element's base share below, so it scales the whole weapon
        // output uniformly.
        double powerBudget = itemData.powerBudget();

        // 1. Determine combat type for scaling (based on damage source)
        CombatType activeCombatType = determineCombatType(context, itemData);

        // 2. Get base damage and apply combat type scaling
        float scaledDamage = context.originalDamage();

        // With no combat type, or one whose hasAttributes is false, the damage stays unscaled and
        // the combat terms below stay at 0 and 1. The ratio defaults to 1.0 when the weapon has no
        // entry for the type's damageFlat key. For example, 10 original damage with a 0.8 ratio
        // gives 8.
        if (activeCombatType != null && activeCombatType.hasAttributes()) {
            double combatRatio = itemData.combatRatios().getOrDefault(activeCombatType.damageFlat, 1.0);
            scaledDamage = context.originalDamage() * (float) combatRatio;
            debugLog("Combat scaling: %.2f x %.2f (%s ratio) = %.2f",
                    context.originalDamage(), combatRatio, activeCombatType.name, scaledDamage);
        }

        // 3. Enchantment weapon interactions may shift elemental ratios
        var modifiedElementalRatios = EnchantmentElementModifier.modify(
                itemData.elementalRatios(), weapon,
                attacker.method_73183().method_30349());

        // 4. Distribute scaled damage using elemental ratios
        Map<ElementType, Float> elementalDamage = new HashMap<>();

        // Each ratio entry whose key maps to an ElementType and whose value is positive becomes
        // one element. The ratios are not normalised, so their sum sets how much of the scaled
        // damage is handed out in total.
        for (var entry : modifiedElementalRatios.entrySet()) {
            ElementType elementType = ElementType.fromDamageAttribute(entry.getKey());
            if (elementType == null || entry.getValue() <= 0) continue;

            double ratio = entry.getValue();
            // For example, scaled damage 8 with ratio 0.5 and powerBudget 1.2 gives a base of 4.8.
            float baseDamage = (float) (scaledDamage * ratio * powerBudget);

            // Apply attacker multipliers
            float elementalBonus = (float) attacker.method_45325(elementType.damageFlat);
            // The element's flat bonus is added to the base, and its damageMult value acts as a (1
            // + affinity) multiplier. Both are read from the attacker separately for each element.
            float affinity = (float) attacker.method_45325(elementType.damageMult);

            // Add combat type bonus
            float combatBonus = 0;
            float combatMultiplier = 1.0f;
            // Combat bonuses are weighted by the item's combatWeight and recomputed inside the
            // loop, so the flat combat bonus is added once for every element the weapon spreads
            // damage to. For example, combat flat 3 and combat mult 0.2 at weight 0.5 give +1.5
            // and x1.1.
            if (activeCombatType != null && activeCombatType.hasAttributes()) {
                float combatWeight = (float) itemData.combatWeight();
                combatBonus = (float) attacker.method_45325(activeCombatType.damageFlat) * combatWeight;
                combatMultiplier = 1.0f + (float) attacker.method_45325(activeCombatType.damageMult) * combatWeight;
            }

            // Continuing the example: (4.8 + 2 ele_bonus + 1.5) x (1 + 0.25) x 1.1 = 11.41.
            float finalElementDamage = (baseDamage + elementalBonus + combatBonus) * (1.0f + affinity) * combatMultiplier;

            // Non-positive results, such as from an affinity of -1 or below, are left out of the
            // map rather than stored as zero or negative damage.
            if (finalElementDamage > 0) {
                elementalDamage.put(elementType, finalElementDamage);
                debugLog("%s (from weapon): %.2f scaled_base + %.2f ele_bonus + %.2f %s_bonus x %.2f ele_mult x %.2f combat_mult = %.2f",
                        elementType.name, baseDamage,
                        elementalBonus,
                        combatBonus, activeCombatType != null ? activeCombatType.name : "none",
                        (1.0f + affinity), combatMultiplier,
                        finalElementDamage);
            }
        }

        // If no element has positive damage left, the resolver declines the hit.
        if (elementalDamage.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(ResolvedDamage.of(elementalDamage, activeCombatType));
    }


    /**
     * A source with an elemental or magic tag is rejected even if it also carries a melee or
     * projectile tag. Otherwise any one of class_8103.field_50104, MELEE_DAMAGE or
     * PROJECTILE_DAMAGE qualifies.
     */
    private boolean isBasicWeaponAttack(DamageContext context) {
        if (ModElementMapping.hasElementalOrMagicTag(context.source())) {
            return false;
        }

        return context.source().method_48789(class_8103.field_50104)
                || context.source().method_48789(LeklaiTags.DamageTags.MELEE_DAMAGE)
                || context.source().method_48789(LeklaiTags.DamageTags.PROJECTILE_DAMAGE);
    }

    /**
     * Determine combat type based on damage source and weapon data.
     */
    private CombatType determineCombatType(DamageContext context, ItemElementDataEntry itemData) {
        // Check damage source first
        if (context.source().method_48789(LeklaiTags.DamageTags.PROJECTILE_DAMAGE)) {
            // A projectile-tagged source is classed as ranged before melee is considered, even if
            // it also has a melee tag. The type is returned only when the weapon defines its
            // ratio. Otherwise the else-if branches are skipped and control reaches the
            // highest-ratio fallback.
            if (itemData.combatRatios().containsKey(CombatType.RANGED.damageFlat)) {
                return CombatType.RANGED;
            }
        } else if (context.source().method_48789(LeklaiTags.DamageTags.MELEE_DAMAGE)
                || context.source().method_48789(class_8103.field_50104)) {
            if (itemData.combatRatios().containsKey(CombatType.MELEE.damageFlat)) {
                return CombatType.MELEE;
            }
        } else if (context.source().method_48789(LeklaiTags.DamageTags.MAGIC_DAMAGE)) {
            if (itemData.combatRatios().containsKey(CombatType.MAGIC.damageFlat)) {
                return CombatType.MAGIC;
            }
        }

        // Default to highest combat ratio
        var highest = itemData.combatRatios().entrySet().stream()
                .max(Comparator.comparingDouble(Map.Entry::getValue))
                .orElse(null);

        // The fallback takes the entry with the largest ratio value; for example, ratios 0.7 and
        // 0.3 yield fromDamageAttribute of the key holding 0.7. An empty combatRatios map leaves
        // highest null, so the method returns null, which disables combat scaling.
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

    private static void debugLog(String message, Object... args) {
    }
}
