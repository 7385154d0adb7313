/*
 * Turns a projectile hit into per-element damage using the data entry of the item the projectile
 * reports as its weapon. resolve gathers the projectile item, the attacker and the item's data
 * entry, and returns empty as soon as any of them is missing. resolveFromItemData gets a combat
 * type from determineCombatType and scales the original damage by the item's multiplier for that
 * type. It then lets EnchantmentElementModifier adjust the element ratios and forces pure fire
 * when the projectile burns. Each element combines its share of damage with the attacker's element
 * and combat attributes, and only positive results reach the returned ResolvedDamage.
 */
package com.fenrolor.leklai.feature.damage.resolver;

import com.fenrolor.leklai.common.data.ItemElementDataEntry;
import com.fenrolor.leklai.common.init.core.LeklaiTags;
import com.fenrolor.leklai.feature.damage.CombatType;
import com.fenrolor.leklai.feature.damage.DamageDebugStore;
import com.fenrolor.leklai.feature.damage.ElementType;
import com.fenrolor.leklai.feature.damage.pipeline.DamageContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;

public class ProjectileResolver implements ElementResolver {

    @Override
    public Optional<ResolvedDamage> resolve(DamageContext context) {
        // Yields an empty stack when the direct entity is not a Projectile or reports no weapon
        // item, so the resolver produces nothing for ordinary attacks.
        ItemStack projectileItem = getProjectileItem(context);

        if (projectileItem.isEmpty()) {
            return Optional.empty();
        }

        LivingEntity attacker = context.attacker();
        if (attacker == null) {
            return Optional.empty();
        }

        // Item data comes from the attacker's world registry access; a projectile item with no
        // entry makes this resolver return empty.
        Optional<ItemElementDataEntry> entryOpt =
            ItemElementDataEntry.getEntry(attacker.level().registryAccess(), projectileItem.getItem());

        if (entryOpt.isEmpty()) {
            return Optional.empty();
        }

        DamageDebugStore.recordDetail("ProjectileResolver", "Resolving from projectile item: %s", projectileItem.getItem());

        return resolveFromItemData(context, attacker, projectileItem, entryOpt.get());
    }

    private Optional<ResolvedDamage> resolveFromItemData(DamageContext context, LivingEntity attacker,
                                                          ItemStack item, ItemElementDataEntry itemData) {
        double powerBudget = itemData.powerBudget();

        // Determine combat type and scale damage
        CombatType activeCombatType = determineCombatType(context, itemData);
        float scaledDamage = context.originalDamage();

        if (activeCombatType != null && activeCombatType.hasAttributes()) {
            // The multiplier is keyed by the combat type's flat-damage attribute, and a missing
            // key defaults to 1.0, which leaves the damage unscaled; e.g. original 10 with a
            // ranged multiplier of 1.5 gives 15.
            double combatMultiplier = itemData.combatMultipliers().getOrDefault(activeCombatType.damageFlat, 1.0);
            scaledDamage = context.originalDamage() * (float) combatMultiplier;

            DamageDebugStore.recordDetail("ProjectileResolver", "Combat scaling: %.2f x %.2f (%s multiplier) = %.2f",
                context.originalDamage(), combatMultiplier, activeCombatType.name, scaledDamage);
        }

        Map<Holder<Attribute>, Double> elementalRatios = EnchantmentElementModifier.modify(
            itemData.elementalRatios(), item, attacker.level().registryAccess());

        // A burning direct entity replaces the enchantment-adjusted ratios with fire only, so a
        // flaming arrow deals all its elemental damage as fire whatever the item data says.
        Entity directEntity = context.source().getDirectEntity();
        if (directEntity != null && directEntity.isOnFire()) {
            elementalRatios = EnchantmentElementModifier.forceElement(elementalRatios, ElementType.FIRE);
            DamageDebugStore.recordDetail("ProjectileResolver", "Projectile on fire -> 100%% fire element");
        }

        Map<ElementType, Float> elementalDamage = new HashMap<>();

        for (Map.Entry<Holder<Attribute>, Double> entry : elementalRatios.entrySet()) {
            ElementType elementType = ElementType.fromDamageAttribute(entry.getKey());
            if (elementType != null && entry.getValue() > 0) {
                // The element's share is scaled damage × ratio × item power budget; e.g. 15 × 0.6
                // × 1.2 = 10.8.
                float baseDamage = (float) (scaledDamage * entry.getValue() * powerBudget);

                float elementalBonus = (float) attacker.getAttributeValue(elementType.damageFlat);
                float affinity = (float) attacker.getAttributeValue(elementType.damageMult);

                // Add combat type bonuses
                float combatBonus = 0;
                float combatMultiplier = 1.0f;

                // Combat weight scales both the attacker's flat combat bonus and its combat
                // multiplier contribution, so a weight of 0 cancels both.
                if (activeCombatType != null && activeCombatType.hasAttributes()) {
                    float combatWeight = (float) itemData.combatWeight();
                    combatBonus = (float) attacker.getAttributeValue(activeCombatType.damageFlat) * combatWeight;
                    combatMultiplier = 1.0f + ((float) attacker.getAttributeValue(activeCombatType.damageMult) * combatWeight);
                }

                // Worked example: base 10.8, element bonus 2, combat bonus 2 × 0.5 weight = 1,
                // affinity 0.25, combat multiplier 1 + 0.4 × 0.5 = 1.2 gives (10.8 + 2 + 1) × 1.25
                // × 1.2 = 20.7.
                float finalElementDamage = (baseDamage + elementalBonus + combatBonus) * (1.0f + affinity) * combatMultiplier;

                if (finalElementDamage > 0) {
                    elementalDamage.put(elementType, finalElementDamage);
                    DamageDebugStore.recordDetail("ProjectileResolver",
                        "%s (from projectile): %.2f scaled_base + %.2f ele_bonus + %.2f combat_bonus x %.2f ele_mult x %.2f combat_mult = %.2f",
                        elementType.name, baseDamage, elementalBonus, combatBonus, 1.0f + affinity, combatMultiplier, finalElementDamage);
                }
            }
        }

        // Empty when no ratio maps to a known element with a positive value, or when every
        // computed damage came out non-positive.
        if (elementalDamage.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(ResolvedDamage.of(elementalDamage, activeCombatType));
    }

    /**
     * MAGIC is chosen only when the source carries the magic damage tag and the item lists a magic
     * multiplier; both other paths return RANGED, so this never yields null.
     */
    private CombatType determineCombatType(DamageContext context, ItemElementDataEntry itemData) {
        // Check if damage is magic-based
        if (context.source().is(LeklaiTags.DamageTags.MAGIC_DAMAGE) &&
            itemData.combatMultipliers().containsKey(CombatType.MAGIC.damageFlat)) {
            return CombatType.MAGIC;
        }

        // Default to ranged for projectiles
        if (itemData.combatMultipliers().containsKey(CombatType.RANGED.damageFlat)) {
            return CombatType.RANGED;
        }

        return CombatType.RANGED; // Default behavior
    }

    private ItemStack getProjectileItem(DamageContext context) {
        Entity directEntity = context.source().getDirectEntity();
        if (directEntity instanceof Projectile projectile) {
            DamageDebugStore.recordDetail("ProjectileResolver", "Found Projectile: %s", directEntity.getType().getDescriptionId());

            ItemStack weaponItem = projectile.getWeaponItem();
            // Guards against a null weapon item so callers can rely on isEmpty.
            return weaponItem != null ? weaponItem : ItemStack.EMPTY;
        }
        return ItemStack.EMPTY;
    }

    @Override
    public String name() {
        return "Projectile";
    }
}
