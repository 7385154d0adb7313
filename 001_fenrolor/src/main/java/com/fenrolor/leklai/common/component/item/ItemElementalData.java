package com.fenrolor.leklai.common.component.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.leklai.common.init.core.ModRegistryKeys;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Data-driven element data of an item (weapon or armor), keyed by the item's id.
 * <ul>
 *   <li>{@code elementalRatios}: element name to its share (a weapon's damage split, an armor's
 *       resistance per element)</li>
 *   <li>{@code combatRatios}: combat type name to a weapon's damage multiplier or an armor's resistance</li>
 *   <li>{@code powerBudget}: scales all the ratios</li>
 *   <li>{@code combatWeight}: how much the wielder's combat type bonuses count</li>
 * </ul>
 */
public record ItemElementalData(Map<String, Double> elementalRatios, Map<String, Double> combatRatios,
                                double powerBudget, double combatWeight) {
    /**
     * Codec for serialization. Ratios default to empty, power budget and combat weight to 1.
     */
    public static final Codec<ItemElementalData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.unboundedMap(Codec.STRING, Codec.DOUBLE).optionalFieldOf("elemental_ratios", Map.of())
                            .forGetter(ItemElementalData::elementalRatios),
                    Codec.unboundedMap(Codec.STRING, Codec.DOUBLE).optionalFieldOf("combat_ratios", Map.of())
                            .forGetter(ItemElementalData::combatRatios),
                    Codec.DOUBLE.optionalFieldOf("power_budget", 1.0).forGetter(ItemElementalData::powerBudget),
                    Codec.DOUBLE.optionalFieldOf("combat_weight", 1.0).forGetter(ItemElementalData::combatWeight)
            ).apply(instance, ItemElementalData::new)
    );

    /**
     * Entries are looked up by the item's registry id. Map keys here are free strings.
     * ItemElementDataEntry lower-cases and trims them, sums names that collapse to the same one,
     * and drops names matching no element or combat type.
     */
    public static ResourceKey<ItemElementalData> key(Identifier id) {
        return ResourceKey.create(ModRegistryKeys.ITEM_ELEMENTS, id);
    }
}
