package com.fenrolor.leklai.system.damage.resolver;

import com.fenrolor.leklai.common.data.ItemElementDataEntry;
import com.fenrolor.leklai.system.damage.CombatType;
import com.fenrolor.leklai.system.damage.ElementType;
import com.fenrolor.leklai.system.damage.pipeline.DamageContext;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;

/**
 * Resolves damage from projectiles using ItemElementData.
 * Applies elemental and combat multipliers from the item that fired the projectile.
 *
 * This resolver executes at priority 300, after HybridSourceResolver (100) and DamageSourceResolver (200).
 *
 * Flow:
 * 1. Get the weapon item of the projectile
 * 2. Lookup ItemElementData for base elemental ratios
 * 3. Apply enchantment modifiers (Fire Aspect, Flame, Channeling, Smite, Bane of Arthropods)
 * 4. Force fire element if the projectile is burning
 * 5. Apply elemental and combat scaling (attacker's attributes)
 * 6. Return elemental breakdown + combat type
 */
public class ProjectileResolver implements ElementResolver {
    private static final boolean DEBUG = false;

    @Override
    public Optional<ResolvedDamage> resolve(DamageContext context) {
        ItemStack projectileItem = getProjectileItem(context);
        // Without a weapon item on the projectile there is no item data to read, so the damage is
        // passed on.
        if (projectileItem.isEmpty()) return Optional.empty();

        LivingEntity attacker = context.attacker();
        // The attacker supplies both the registry access and the scaling attributes, so without
        // one the damage is passed on.
        if (attacker == null) return Optional.empty();

        // Data-driven lookup of the item's element data
        Optional<ItemElementDataEntry> entryOpt = ItemElementDataEntry.getEntry(
            attacker.level().registryAccess(),
            projectileItem.getItem()
        );

        if (entryOpt.isPresent()) {
            debugLog("Resolving from projectile item: %s", projectileItem.getItem());
            return resolveFromItemData(context, attacker, projectileItem, entryOpt.get());
        }

        // No element data for this item - let the next resolver handle it
        return Optional.empty();
    }

    /**
     * Resolve damage from an ItemElementData entry.
     */
    private Optional<ResolvedDamage> resolveFromItemData(
            DamageContext context,
            LivingEntity attacker,
            ItemStack item,
            ItemElementDataEntry itemData
    ) {
        // The power budget multiplies every element's base share.
        double powerBudget = itemData.powerBudget();

        // Determine combat type (ranged is default for projectiles)
        CombatType activeCombatType = determineCombatType(context, itemData);

        // Apply combat type scaling from the item's combat ratio
        float scaledDamage = context.originalDamage();
        // The combat ratio is keyed by the combat type's damageFlat holder and defaults to 1.0,
        // which leaves the damage unchanged.
        if (activeCombatType != null && activeCombatType.hasAttributes()) {
            double combatRatio = itemData.combatRatios().getOrDefault(activeCombatType.damageFlat, 1.0);
            scaledDamage = context.originalDamage() * (float) combatRatio;
            debugLog("Combat scaling: %.2f x %.2f (%s ratio) = %.2f",
                    context.originalDamage(), combatRatio, activeCombatType.name, scaledDamage);
        }

        // Apply enchantment modifiers
        Map<Holder<Attribute>, Double> elementalRatios = EnchantmentElementModifier.modify(
                itemData.elementalRatios(),
                item,
                attacker.level().registryAccess()
        );

        // Special case: Projectile on fire -> force 100% fire element
        Entity directEntity = context.source().getDirectEntity();
        // Burning overrides any enchantment blend. The whole map becomes fire at 1.0, unless fire
        // is already its only key.
        if (directEntity != null && directEntity.isOnFire()) {
            elementalRatios = EnchantmentElementModifier.forceElement(elementalRatios, ElementType.FIRE);
            debugLog("Projectile on fire → 100%% fire element");
        }

        Map<ElementType, Float> elementalDamage = new HashMap<>();

        for (Map.Entry<Holder<Attribute>, Double> entry : elementalRatios.entrySet()) {
            ElementType elementType = ElementType.fromDamageAttribute(entry.getKey());
            // This skips attributes that are not element damage attributes, along with shares of
            // zero or below.
            if (elementType == null || entry.getValue() <= 0) continue;

            double ratio = entry.getValue();

            // Calculate damage for this element
            float baseDamage = (float)(scaledDamage * ratio * powerBudget);

            // Apply elemental scaling
            float elementalBonus = (float) attacker.getAttributeValue(elementType.damageFlat);
            float affinity = (float) attacker.getAttributeValue(elementType.damageMult);

            // Apply combat scaling
            float combatBonus = 0.0f;
            float combatMultiplier = 1.0f;
            // The elemental bonus and the combat bonus are each added in full to every element
            // entry, not split by ratio.
            if (activeCombatType != null && activeCombatType.hasAttributes()) {
                // Use the item's combat weight
                float combatWeight = (float) itemData.combatWeight();
                combatBonus = (float) attacker.getAttributeValue(activeCombatType.damageFlat) * combatWeight;
                combatMultiplier = 1.0f + (float) attacker.getAttributeValue(activeCombatType.damageMult) * combatWeight;
            }

            // Final damage: (base + elemental_bonus + combat_bonus) * (1 + elemental_mult) * combat_mult
            float finalElementDamage = (baseDamage + elementalBonus + combatBonus) * (1.0f + affinity) * combatMultiplier;

            // Example: original 8 and combat ratio 1.5 give 12. A share of 0.5 and budget 1.0 give
            // base 6. Flat 1, affinity 0.5, combat flat 2 and combat mult 0.4 at weight 0.5 give
            // (6 + 1 + 1) × 1.5 × 1.2 = 14.4.
            if (finalElementDamage > 0) {
                elementalDamage.put(elementType, finalElementDamage);
                debugLog("%s (from projectile): %.2f scaled_base + %.2f ele_bonus + %.2f combat_bonus x %.2f ele_mult x %.2f combat_mult = %.2f",
                        elementType.name, baseDamage, elementalBonus, combatBonus, 1.0f + affinity, combatMultiplier, finalElementDamage);
            }
        }

        if (elementalDamage.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(ResolvedDamage.of(elementalDamage, activeCombatType));
    }

    /**
     * Determines combat type from ItemElementData.
     * Projectiles default to RANGED unless otherwise specified.
     */
    private CombatType determineCombatType(DamageContext context, ItemElementDataEntry itemData) {
        // Prefer RANGED when the item has a ranged combat ratio
        if (itemData.combatRatios().containsKey(CombatType.RANGED.damageFlat)) {
            // RANGED wins whenever the item lists a ranged ratio, even if another combat ratio is
            // higher.
            return CombatType.RANGED;
        }

        // Fallback: find highest combat ratio
        Map.Entry<Holder<Attribute>, Double> highest = itemData.combatRatios().entrySet().stream()
                .max(Comparator.comparingDouble(Map.Entry::getValue))
                .orElse(null);
        if (highest != null) {
            return CombatType.fromDamageAttribute(highest.getKey());
        }
        // Reached only when the item lists no combat ratios at all.
        return CombatType.RANGED;
    }

    /**
     * Gets the projectile ItemStack from the damage context.
     */
    private ItemStack getProjectileItem(DamageContext context) {
        Entity directEntity = context.source().getDirectEntity();
        if (directEntity instanceof Projectile projectile) {
            debugLog("Found Projectile: %s", directEntity.getType().getDescriptionId());

            ItemStack weaponItem = projectile.getWeaponItem();
            // A projectile with no recorded weapon is treated like an empty stack, so this
            // resolver passes it on.
            return weaponItem != null ? weaponItem : ItemStack.EMPTY;
        }

        return ItemStack.EMPTY;
    }

    @Override
    public int priority() {
        return 300;
    }

    @Override
    public String name() {
        return "Projectile";
    }

    private static void debugLog(String message, Object... args) {
    }
}
