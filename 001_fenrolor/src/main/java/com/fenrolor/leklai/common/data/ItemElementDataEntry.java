package com.fenrolor.leklai.common.data;

import com.fenrolor.leklai.common.component.item.ItemElementalData;
import com.fenrolor.leklai.common.init.core.LeklaiDynamicRegistries;
import com.fenrolor.leklai.feature.damage.CombatType;
import com.fenrolor.leklai.feature.damage.ElementType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;

import org.jspecify.annotations.NonNull;

/**
 * An item's {@link ItemElementalData} with its element and combat names resolved to attributes.
 * <ul>
 *   <li>{@code elementalRatios}: element damage attribute ({@link ElementType#damageFlat}) to its share of a
 *       weapon's damage</li>
 *   <li>{@code damageRatios}: element resistance attribute ({@link ElementType#resistance}) to the share of
 *       that element's damage an armor piece absorbs</li>
 *   <li>{@code combatMultipliers}: combat damage attribute ({@link CombatType#damageFlat}) to a weapon's
 *       damage multiplier for that combat type</li>
 *   <li>{@code combatResistances}: combat resistance attribute ({@link CombatType#resistance}) to an armor
 *       piece's resistance against it</li>
 * </ul>
 * Names that match no element or combat type are skipped.
 */
public record ItemElementDataEntry(Map<Holder<Attribute>, Double> elementalRatios,
                                   Map<Holder<Attribute>, Double> damageRatios,
                                   Map<Holder<Attribute>, Double> combatMultipliers,
                                   Map<Holder<Attribute>, Double> combatResistances,
                                   double powerBudget, double combatWeight) {

    /**
     * Keys are ElementType names as declared. Lookups are lower-cased, so a name with capitals
     * would never match.
     */
    private static final Map<String, ElementType> ELEMENT_BY_NAME = Arrays.stream(ElementType.values())
            .collect(Collectors.toUnmodifiableMap(type -> type.name, Function.identity()));

    public static Optional<ItemElementDataEntry> getEntry(RegistryAccess access, Item item) {
        Registry<ItemElementalData> registry = LeklaiDynamicRegistries.itemElements(access);
        // An item with no registry entry yields an empty Optional.
        return registry.getOptional(BuiltInRegistries.ITEM.getKey(item))
                .map(ItemElementDataEntry::fromComponent);
    }

    public static ItemElementDataEntry fromComponent(ItemElementalData component) {
        Map<Holder<Attribute>, Double> elementalRatios = new HashMap<>();
        Map<Holder<Attribute>, Double> damageRatios = new HashMap<>();
        // One element ratio feeds both maps: the weapon's damage share and the armor's resistance
        // share for that element.
        component.elementalRatios().forEach((name, ratio) -> {
            ElementType element = ELEMENT_BY_NAME.get(normalize(name));
            if (element == null) return;
            // Names that normalize alike are summed: "Fire" 0.3 and "fire " 0.2 give 0.5.
            elementalRatios.merge(element.damageFlat, ratio, Double::sum);
            damageRatios.merge(element.resistance, ratio, Double::sum);
        });

        Map<Holder<Attribute>, Double> combatMultipliers = new HashMap<>();
        Map<Holder<Attribute>, Double> combatResistances = new HashMap<>();
        component.combatRatios().forEach((name, ratio) -> {
            CombatType combat = CombatType.byName(normalize(name));
            // Combat types without attributes are skipped, as unknown names are.
            if (combat == null || !combat.hasAttributes()) return;
            combatMultipliers.merge(combat.damageFlat, ratio, Double::sum);
            combatResistances.merge(combat.resistance, ratio, Double::sum);
        });

        // The maps are immutable copies. powerBudget and combatWeight pass through without being
        // applied to the ratios here.
        return new ItemElementDataEntry(Map.copyOf(elementalRatios), Map.copyOf(damageRatios),
                Map.copyOf(combatMultipliers), Map.copyOf(combatResistances),
                component.powerBudget(), component.combatWeight());
    }

    private static String normalize(String name) {
        // Locale.ROOT keeps matching independent of the default locale, such as the Turkish
        // dotless i.
        return name == null ? "" : name.toLowerCase(Locale.ROOT).trim();
    }

    @Override
    public @NonNull String toString() {
        return String.format("ItemElementDataEntry{elements=%d, combat=%d, powerBudget=%.2f, combatWeight=%.2f}",
                elementalRatios.size(), combatMultipliers.size(), powerBudget, combatWeight);
    }
}
