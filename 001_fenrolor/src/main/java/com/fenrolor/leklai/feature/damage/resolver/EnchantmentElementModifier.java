/*
 * Shifts a weapon's damage-attribute ratio map toward an element when the weapon carries one of
 * the mapped enchantments. modify checks the mappings in list order and applies only the first one
 * with a positive level. Blending scales every existing ratio down by the blend factor and adds
 * the factor to the target element's flat-damage attribute. forceElement instead replaces the
 * whole map with a single element at 1.0. Ratios are keyed by attribute holders, and formatRatios
 * maps them back to element names for the debug log.
 */
package com.fenrolor.leklai.feature.damage.resolver;

import com.fenrolor.leklai.feature.damage.DamageDebugStore;
import com.fenrolor.leklai.feature.damage.ElementType;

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

public final class EnchantmentElementModifier {
    /**
     * List order sets priority: a weapon with both Fire Aspect and Smite blends toward fire only.
     * maxLevel is the enchantment level at which the blend reaches 100%.
     */
    private static final List<Mapping> MAPPINGS = List.of(
            new Mapping(Enchantments.FIRE_ASPECT, ElementType.FIRE, 2),
            new Mapping(Enchantments.FLAME, ElementType.FIRE, 1),
            new Mapping(Enchantments.CHANNELING, ElementType.ELECTRIC, 1),
            new Mapping(Enchantments.SMITE, ElementType.HOLY, 5),
            new Mapping(Enchantments.BANE_OF_ARTHROPODS, ElementType.POISON, 5)
    );

    private EnchantmentElementModifier() {}

    public static Map<Holder<Attribute>, Double> modify(Map<Holder<Attribute>, Double> originalRatios, ItemStack weapon,
                                                        RegistryAccess registryAccess) {
        ItemEnchantments enchantments = weapon.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        // An unenchanted weapon gets back the very same map instance it passed in.
        if (enchantments.isEmpty()) return originalRatios;

        // lookupOrThrow and getOrThrow throw if the enchantment registry or a listed enchantment
        // key is absent.
        Registry<Enchantment> enchReg = registryAccess.lookupOrThrow(Registries.ENCHANTMENT);

        for (Mapping mapping : MAPPINGS) {
            Holder<Enchantment> holder = enchReg.getOrThrow(mapping.enchantment);
            int level = enchantments.getLevel(holder);
            if (level > 0) {
                // For example, Smite level 2 with maxLevel 5 gives a 0.4 blend, while Fire Aspect
                // 2 gives 1.0. Levels above maxLevel are capped at 1.0.
                float blendFactor = Math.min(1.0f, (float) level / mapping.maxLevel);
                DamageDebugStore.recordDetail("EnchantmentElementModifier",
                        "Enchantment %s Lv%d -> %s element (%.0f%% blend)",
                        mapping.enchantment.identifier().toString(), level, mapping.element.name, blendFactor * 100);
                return blendRatios(originalRatios, mapping.element, blendFactor);
            }
        }

        return originalRatios;
    }

    private static Map<Holder<Attribute>, Double> blendRatios(
            Map<Holder<Attribute>, Double> original, ElementType targetElement, float blendFactor) {
        Holder<Attribute> targetAttr = targetElement.damageFlat;
        Map<Holder<Attribute>, Double> result = new HashMap<>();

        for (Map.Entry<Holder<Attribute>, Double> entry : original.entrySet()) {
            // Every ratio is multiplied by (1 - blend), and entries at or below 0.001 are dropped.
            // A blend of 1.0 therefore removes every earlier entry.
            double scaled = entry.getValue() * (1.0 - blendFactor);
            if (scaled > 0.001) {
                result.put(entry.getKey(), scaled);
            }
        }

        // The target's own scaled share is kept and the blend is added on top of it, so ratios
        // that summed to 1 still sum to about 1. For example, {A=0.5, fire=0.5} at a 0.4 blend
        // becomes A=0.3, fire=0.3 + 0.4 = 0.7.
        double existing = result.getOrDefault(targetAttr, 0.0);
        result.put(targetAttr, existing + blendFactor);

        DamageDebugStore.recordDetail("EnchantmentElementModifier",
                "Blended ratios: %s", formatRatios(result));
        return result;
    }

    public static Map<Holder<Attribute>, Double> forceElement(
            Map<Holder<Attribute>, Double> currentRatios, ElementType element) {
        Holder<Attribute> targetAttr = element.damageFlat;

        // The map comes back unchanged when its only key is the target attribute, whatever that
        // key's value is. Any other map is replaced by an immutable map with the target at 1.0.
        if (currentRatios.size() == 1 && currentRatios.containsKey(targetAttr)) {
            return currentRatios;
        }

        return Map.of(targetAttr, 1.0);
    }

    private static String formatRatios(Map<Holder<Attribute>, Double> ratios) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Holder<Attribute>, Double> entry : ratios.entrySet()) {
            // Attributes that do not map to an ElementType are left out of the text.
            ElementType et = ElementType.fromDamageAttribute(entry.getKey());
            if (et != null) {
                if (!sb.isEmpty()) sb.append(", ");
                sb.append(String.format("%s=%.0f%%", et.name, entry.getValue() * 100));
            }
        }
        return sb.toString();
    }

    private record Mapping(ResourceKey<Enchantment> enchantment, ElementType element, int maxLevel) {
    }
}
