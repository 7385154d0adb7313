package com.fenrolor.leklai.system.damage.resolver;

import com.fenrolor.leklai.system.damage.ElementType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Adjusts elemental ratios based on item enchantments.
 * Enchantments can convert elements (Fire Aspect -> Fire) or blend original ratios.
 *
 * Example: Fire Aspect I applied to a Void sword will convert it to a Fire-Void hybrid
 *
 * Note: modify() returns early when the item has no enchantments at all.
 */
public final class EnchantmentElementModifier {
    private static final boolean DEBUG = false;

    private EnchantmentElementModifier() {}

    /**
     * Enchantment -> Element mapping with maximum blend point.
     * maxLevel: The enchantment level where the ratio reaches 100% (fully converted)
     */
    private record Mapping(ResourceKey<Enchantment> enchantment, ElementType element, int maxLevel) {}

    // Only core enchantments that fundamentally change damage type
    private static final List<Mapping> MAPPINGS = List.of(
            new Mapping(Enchantments.FIRE_ASPECT, ElementType.FIRE, 2),         // Fire Aspect 1→50%, 2→100%
            new Mapping(Enchantments.FLAME, ElementType.FIRE, 1),               // Flame is pure fire (100% at level 1)
            new Mapping(Enchantments.CHANNELING, ElementType.ELECTRIC, 1),      // Channeling is pure lightning (100% at level 1)
            new Mapping(Enchantments.SMITE, ElementType.HOLY, 5),               // Smite 1→20%, 5→100%
            new Mapping(Enchantments.BANE_OF_ARTHROPODS, ElementType.POISON, 5) // Bane 1→20%, 5→100%
    );

    /**
     * Proportionally blends the base ratios with enchantment-converted elements.
     * Examples:
     * - 100% void + Fire Aspect I → 50% void, 50% fire (one level = 50% conversion)
     * - 100% void + Fire Aspect II → 100% fire (two levels = 100% conversion)
     * - 50% void + 50% fire + Fire Aspect I → 25% void + 75% fire
     * - 50% void + 50% earth + Fire Aspect II → 100% fire
     */
    public static Map<Holder<Attribute>, Double> modify(
            Map<Holder<Attribute>, Double> originalRatios,
            ItemStack weapon,
            RegistryAccess registryAccess
    ) {
        ItemEnchantments enchantments = weapon.getOrDefault(
                DataComponents.ENCHANTMENTS,
                ItemEnchantments.EMPTY
        );

        // An unenchanted item gets back the caller's own map, not a copy.
        if (enchantments.isEmpty()) {
            return originalRatios;
        }

        // This throws if the registry access holds no enchantment registry.
        Registry<Enchantment> enchReg = registryAccess.lookupOrThrow(Registries.ENCHANTMENT);

        // Check each mapping in order - the first enchantment present decides the blend
        for (Mapping mapping : MAPPINGS) {
            // getOrThrow throws when a key listed in MAPPINGS is absent from the registry. The
            // other mappings are not tried in that case.
            Holder<Enchantment> holder = enchReg.getOrThrow(mapping.enchantment);
            int level = enchantments.getLevel(holder);

            // Only the first mapping in MAPPINGS order with a level above zero applies. For
            // example, a weapon with both Fire Aspect and Smite blends toward FIRE only, and Smite
            // is ignored.
            if (level > 0) {
                // Proportional blending based on enchantment level
                // Example with mapping maxLevel=2:
                // Level 1 → 0.5 (50% blend to target element)
                // Level 2 → 1.0 (100% blend to target element)
                float blendFactor = Math.min(1.0f, (float)level / mapping.maxLevel);

                debugLog("Enchantment %s Lv%d → %s element (%.0f%% blend)",
                        mapping.enchantment.identifier().toString(), level, mapping.element.name, blendFactor * 100);

                // With maxLevel 5, Smite III gives a factor of 3/5 = 0.6. Levels above maxLevel
                // are clamped to 1.0.
                return blendRatios(originalRatios, mapping.element, blendFactor);
            }
        }

        return originalRatios;
    }

    /**
     * Blends original ratios with target element at specified blend factor.
     * Preserves the original elemental signature proportionally.
     *
     * @param original Original elemental ratios
     * @param targetElement Element to blend towards
     * @param blendFactor 0.5 = 50% blend, 1.0 = 100% convert
     */
    private static Map<Holder<Attribute>, Double> blendRatios(
            Map<Holder<Attribute>, Double> original,
            ElementType targetElement,
            float blendFactor
    ) {
        // Ratios are keyed by each element's damageFlat holder, so the target must use the same
        // key for the addition to land on an existing entry.
        Holder<Attribute> targetAttr = targetElement.damageFlat;
        Map<Holder<Attribute>, Double> result = new HashMap<>();

        // Scale down all original elements by (1 - blendFactor)
        for (Map.Entry<Holder<Attribute>, Double> entry : original.entrySet()) {
            // If the input ratios sum to 1, the output also sums to 1, since (1 − f) of every
            // share is kept and f is added back. The only loss is entries dropped below.
            double scaledValue = entry.getValue() * (1.0 - blendFactor);
            // Shares of 0.001 or less are dropped entirely. At a factor of 1.0 every original
            // entry falls out, leaving only the target.
            if (scaledValue > 0.001) {
                result.put(entry.getKey(), scaledValue);
            }
        }

        // Add blended amount to target element
        double existingTarget = result.getOrDefault(targetAttr, 0.0);
        // A target that was already present keeps its scaled share plus f. For example, void 0.5
        // and fire 0.5 with f = 0.5 give void 0.25 and fire 0.25 + 0.5 = 0.75.
        result.put(targetAttr, existingTarget + blendFactor);

        debugLog("Blended ratios: %s", formatRatios(result));
        return result;
    }

    /**
     * Converts the ratios to 100% of a single element.
     */
    public static Map<Holder<Attribute>, Double> forceElement(
            Map<Holder<Attribute>, Double> currentRatios,
            ElementType element
    ) {
        Holder<Attribute> targetAttr = element.damageFlat;

        // If already 100% this element, no change
        if (currentRatios.size() == 1 && currentRatios.containsKey(targetAttr)) {
            return currentRatios;
        }

        // Convert to 100% target element
        return Map.of(targetAttr, 1.0);
    }

    private static String formatRatios(Map<Holder<Attribute>, Double> ratios) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Holder<Attribute>, Double> entry : ratios.entrySet()) {
            // Attributes that map to no element are left out of the text.
            ElementType et = ElementType.fromDamageAttribute(entry.getKey());
            if (et != null) {
                if (!sb.isEmpty()) sb.append(", ");
                sb.append(String.format("%s=%.0f%%", et.name, entry.getValue() * 100));
            }
        }
        return sb.toString();
    }

    private static void debugLog(String message, Object... args) {
    }
}
