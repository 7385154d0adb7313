/*
 * Generates per-item elemental and combat data as dynamic registry entries keyed by each item's
 * registry id. Each entry is made with a small builder. The listed vanilla swords, spears, axes
 * and the mace are all fully neutral melee, bows and crossbows are neutral ranged, and the trident
 * splits its element between neutral and water with both melee and ranged multipliers. The builder
 * has a weapon mode and an armor mode that decide which values are kept and whether combat values
 * count as multipliers or resistances. build freezes the collected ratios together with a power
 * budget and a combat weight.
 */
package com.fenrolor.leklai.provider;

import com.fenrolor.leklai.common.component.item.ItemElementalData;
import com.fenrolor.leklai.feature.damage.CombatType;
import com.fenrolor.leklai.feature.damage.ElementType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricDynamicRegistryProvider;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.NonNull;

public class LeklaiElementalProvider extends FabricDynamicRegistryProvider {
    public LeklaiElementalProvider(FabricPackOutput dataOutput, CompletableFuture<HolderLookup.Provider> registriesFuture) {
        super(dataOutput, registriesFuture);
    }

    /**
     * Each entry's key comes from ItemElementalData.key applied to the item's id in the item
     * registry.
     */
    @Override
    protected void configure(HolderLookup.@NonNull Provider registries, FabricDynamicRegistryProvider.Entries entries) {
        // Neutral - basic physical weapons
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.WOODEN_SWORD)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.STONE_SWORD)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.COPPER_SWORD)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.IRON_SWORD)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.GOLDEN_SWORD)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.DIAMOND_SWORD)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.NETHERITE_SWORD)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.MELEE, 1.0).build());

        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.WOODEN_SPEAR)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.STONE_SPEAR)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.IRON_SPEAR)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.COPPER_SPEAR)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.GOLDEN_SPEAR)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.DIAMOND_SPEAR)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.NETHERITE_SPEAR)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.MELEE, 1.0).build());

        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.WOODEN_AXE)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.STONE_AXE)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.COPPER_AXE)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.IRON_AXE)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.GOLDEN_AXE)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.DIAMOND_AXE)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.NETHERITE_AXE)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.MELEE, 1.0).build());

        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.BOW)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.RANGED, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.CROSSBOW)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.RANGED, 1.0).build());
        // The element ratios add up to 1.0 (0.3 + 0.7). The trident calls combatMultiplier
        // directly; on a weapon builder this gives the same result as combat.
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.TRIDENT)),
                weapon().elemental(ElementType.NEUTRAL, 0.3)
                        .elemental(ElementType.WATER, 0.7)
                        .combatMultiplier(CombatType.MELEE, 1.0)
                        .combatMultiplier(CombatType.RANGED, 1.0)
                        .build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.MACE)),
                weapon().elemental(ElementType.NEUTRAL, 1.0).combat(CombatType.MELEE, 1.0).build());
    }

    @Override
    public @NonNull String getName() {
        return "leklai Item Element Data";
    }

    /**
     * In weapon mode, zero and negative values are dropped, and combat values are stored as
     * multipliers.
     */
    public static Builder weapon() {
        return new Builder(false);
    }

    /**
     * In armor mode, zero and negative values are kept, and combat values are stored as
     * resistances.
     */
    public static Builder armor() {
        return new Builder(true);
    }

    public static class Builder {
        /**
         * Keys are element names. A repeated put on the same name overwrites the earlier value, so
         * elemental(NEUTRAL, 1.0) followed by elemental(NEUTRAL, 0.5) leaves 0.5.
         */
        private final Map<String, Double> elementalRatios = new HashMap<>();
        /**
         * One map serves both weapon multipliers and armor resistances; which one it holds depends
         * on isArmor.
         */
        private final Map<String, Double> combatRatios = new HashMap<>();
        private final boolean isArmor;
        /**
         * powerBudget and combatWeight stay at 1.0 unless their setters are called, and none of
         * the entries above call them.
         */
        private double powerBudget = 1.0;
        private double combatWeight = 1.0;

        private Builder(boolean isArmor) {
            this.isArmor = isArmor;
        }

        // String based
        public Builder elemental(String element, double value) {
            // A weapon builder ignores values that are not positive, so elemental("x", 0) stores
            // nothing; an armor builder stores any value, including zero and negatives.
            if (isArmor || value > 0) elementalRatios.put(element, value);
            return this;
        }

        /**
         * On an armor builder this does nothing, whatever the value.
         */
        public Builder combatMultiplier(String combat, double value) {
            if (!isArmor && value > 0) combatRatios.put(combat, value);
            return this;
        }

        /**
         * On a weapon builder this does nothing; on an armor builder it stores the value
         * unfiltered, including negatives.
         */
        public Builder combatResistance(String combat, double value) {
            if (isArmor) combatRatios.put(combat, value);
            return this;
        }

        /**
         * This applies the same filtering as the CombatType overload, but writes to the map
         * directly without going through the multiplier or resistance methods.
         */
        public Builder combat(String combat, double value) {
            if (isArmor || value > 0) combatRatios.put(combat, value);
            return this;
        }

        // ElementType based
        public Builder elemental(ElementType element, double value) {
            // The key is the enum's name field, so the enum and string overloads write to the same
            // keys and can overwrite each other.
            if (isArmor || value > 0) elementalRatios.put(element.name, value);
            return this;
        }

        public Builder combatMultiplier(CombatType combat, double value) {
            return combatMultiplier(combat.name, value);
        }

        public Builder combatResistance(CombatType combat, double value) {
            return combatResistance(combat.name, value);
        }

        public Builder combat(CombatType combat, double value) {
            // The same call means a resistance on armor and a multiplier on weapons, with each
            // method's filtering applied.
            return isArmor ? combatResistance(combat, value) : combatMultiplier(combat, value);
        }

        /**
         * No range check is made; any double is stored as given.
         */
        public Builder powerBudget(double budget) {
            this.powerBudget = budget;
            return this;
        }

        public Builder combatWeight(double weight) {
            this.combatWeight = weight;
            return this;
        }

        public ItemElementalData build() {
            // Map.copyOf takes immutable snapshots, so later builder calls do not change data that
            // has already been built. A null name that reached either map makes it throw
            // NullPointerException here.
            return new ItemElementalData(Map.copyOf(elementalRatios), Map.copyOf(combatRatios), powerBudget, combatWeight);
        }
    }
}
