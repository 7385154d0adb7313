/*
 * Generates one ItemElementalData entry for each listed vanilla weapon, armor piece and a few
 * other items, keyed by the item's registry id. Each entry is built through the nested Builder.
 * weapon() or armor() picks a mode, and chained elemental, combat and powerBudget calls then fill
 * two name-to-ratio maps and a scalar. build() freezes the result into an ItemElementalData with
 * unmodifiable maps. Every weapon below has elemental and combat ratios that each sum to 1.0,
 * while armor carries small per-piece neutral values plus a power budget shared across a
 * material's pieces.
 */
package com.fenrolor.leklai.client.provider;

import com.fenrolor.leklai.common.component.item.ItemElementalData;
import com.fenrolor.leklai.system.damage.CombatType;
import com.fenrolor.leklai.system.damage.ElementType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricDynamicRegistryProvider;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.NonNull;

import static com.fenrolor.leklai.system.damage.CombatType.MELEE;
import static com.fenrolor.leklai.system.damage.CombatType.RANGED;
import static com.fenrolor.leklai.system.damage.ElementType.NEUTRAL;
import static com.fenrolor.leklai.system.damage.ElementType.WATER;
import static com.fenrolor.leklai.system.damage.ElementType.WIND;

public class ModElementalProvider extends FabricDynamicRegistryProvider {

    public ModElementalProvider(FabricPackOutput dataOutput,
                                CompletableFuture<HolderLookup.Provider> registriesFuture) {
        super(dataOutput, registriesFuture);
    }

    /**
     * The key reuses the item's registry id, so IRON_SWORD is stored under minecraft:iron_sword. A
     * fresh builder is created for each entry because a Builder keeps its map contents across
     * chained calls.
     */
    @Override
    protected void configure(HolderLookup.@NonNull Provider registries, Entries entries) {
        // Swords, spears and axes of every vanilla tier get the same profile: all neutral and all
        // melee, each at 1.0.
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.WOODEN_SWORD)),
                weapon().elemental(NEUTRAL, 1.0).combat(MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.STONE_SWORD)),
                weapon().elemental(NEUTRAL, 1.0).combat(MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.COPPER_SWORD)),
                weapon().elemental(NEUTRAL, 1.0).combat(MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.IRON_SWORD)),
                weapon().elemental(NEUTRAL, 1.0).combat(MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.GOLDEN_SWORD)),
                weapon().elemental(NEUTRAL, 1.0).combat(MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.DIAMOND_SWORD)),
                weapon().elemental(NEUTRAL, 1.0).combat(MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.NETHERITE_SWORD)),
                weapon().elemental(NEUTRAL, 1.0).combat(MELEE, 1.0).build());

        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.WOODEN_SPEAR)),
                weapon().elemental(NEUTRAL, 1.0).combat(MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.STONE_SPEAR)),
                weapon().elemental(NEUTRAL, 1.0).combat(MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.IRON_SPEAR)),
                weapon().elemental(NEUTRAL, 1.0).combat(MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.COPPER_SPEAR)),
                weapon().elemental(NEUTRAL, 1.0).combat(MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.GOLDEN_SPEAR)),
                weapon().elemental(NEUTRAL, 1.0).combat(MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.DIAMOND_SPEAR)),
                weapon().elemental(NEUTRAL, 1.0).combat(MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.NETHERITE_SPEAR)),
                weapon().elemental(NEUTRAL, 1.0).combat(MELEE, 1.0).build());

        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.WOODEN_AXE)),
                weapon().elemental(NEUTRAL, 1.0).combat(MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.STONE_AXE)),
                weapon().elemental(NEUTRAL, 1.0).combat(MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.COPPER_AXE)),
                weapon().elemental(NEUTRAL, 1.0).combat(MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.IRON_AXE)),
                weapon().elemental(NEUTRAL, 1.0).combat(MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.GOLDEN_AXE)),
                weapon().elemental(NEUTRAL, 1.0).combat(MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.DIAMOND_AXE)),
                weapon().elemental(NEUTRAL, 1.0).combat(MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.NETHERITE_AXE)),
                weapon().elemental(NEUTRAL, 1.0).combat(MELEE, 1.0).build());

        // Bow and crossbow differ from the melee weapons only in their combat key, RANGED instead
        // of MELEE.
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.BOW)),
                weapon().elemental(NEUTRAL, 1.0).combat(RANGED, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.CROSSBOW)),
                weapon().elemental(NEUTRAL, 1.0).combat(RANGED, 1.0).build());
        // The trident splits its element into 0.3 neutral and 0.7 water, which still sums to 1.0.
        // A weapon builder drops only values at or below zero, so both entries stay.
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.TRIDENT)),
                weapon().elemental(NEUTRAL, 0.3).elemental(WATER, 0.7)
                        .combat(MELEE, 1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.MACE)),
                weapon().elemental(NEUTRAL, 1.0).combat(MELEE, 1.0).build());
        // --- Leather (power 0.6) ---
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.LEATHER_HELMET)),
                armor().elemental(NEUTRAL, 0.03).powerBudget(0.6).build());
        // Each armor piece sets only a neutral elemental value and no combat ratio, so its combat
        // map stays empty. The leather pieces total 0.03 + 0.07 + 0.05 + 0.03 = 0.18, and the
        // chestplate carries the largest share in every set.
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.LEATHER_CHESTPLATE)),
                armor().elemental(NEUTRAL, 0.07).powerBudget(0.6).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.LEATHER_LEGGINGS)),
                armor().elemental(NEUTRAL, 0.05).powerBudget(0.6).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.LEATHER_BOOTS)),
                armor().elemental(NEUTRAL, 0.03).powerBudget(0.6).build());

        // --- Chainmail (power 0.7) ---
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.CHAINMAIL_HELMET)),
                armor().elemental(NEUTRAL, 0.03).powerBudget(0.7).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.CHAINMAIL_CHESTPLATE)),
                armor().elemental(NEUTRAL, 0.08).powerBudget(0.7).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.CHAINMAIL_LEGGINGS)),
                armor().elemental(NEUTRAL, 0.06).powerBudget(0.7).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.CHAINMAIL_BOOTS)),
                armor().elemental(NEUTRAL, 0.03).powerBudget(0.7).build());

        // --- Copper (power 0.65) ---
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.COPPER_HELMET)),
                armor().elemental(NEUTRAL, 0.035).powerBudget(0.65).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.COPPER_CHESTPLATE)),
                armor().elemental(NEUTRAL, 0.085).powerBudget(0.65).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.COPPER_LEGGINGS)),
                armor().elemental(NEUTRAL, 0.065).powerBudget(0.65).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.COPPER_BOOTS)),
                armor().elemental(NEUTRAL, 0.03).powerBudget(0.65).build());

        // --- Iron (power 0.8) ---
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.IRON_HELMET)),
                armor().elemental(NEUTRAL, 0.04).powerBudget(0.8).build());
        // The iron pieces total 0.04 + 0.1 + 0.075 + 0.035 = 0.25, with a budget of 0.8.
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.IRON_CHESTPLATE)),
                armor().elemental(NEUTRAL, 0.1).powerBudget(0.8).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.IRON_LEGGINGS)),
                armor().elemental(NEUTRAL, 0.075).powerBudget(0.8).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.IRON_BOOTS)),
                armor().elemental(NEUTRAL, 0.035).powerBudget(0.8).build());

        // --- Golden (power 0.7) ---
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.GOLDEN_HELMET)),
                armor().elemental(NEUTRAL, 0.03).powerBudget(0.7).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.GOLDEN_CHESTPLATE)),
                armor().elemental(NEUTRAL, 0.08).powerBudget(0.7).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.GOLDEN_LEGGINGS)),
                armor().elemental(NEUTRAL, 0.06).powerBudget(0.7).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.GOLDEN_BOOTS)),
                armor().elemental(NEUTRAL, 0.03).powerBudget(0.7).build());

        // --- Diamond (power 1.0, baseline) ---
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.DIAMOND_HELMET)),
                armor().elemental(NEUTRAL, 0.045).powerBudget(1.0).build());
        // The diamond pieces total 0.045 + 0.12 + 0.09 + 0.045 = 0.30. Their budget of 1.0 equals
        // the Builder default, so the stored value would be the same without this call.
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.DIAMOND_CHESTPLATE)),
                armor().elemental(NEUTRAL, 0.12).powerBudget(1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.DIAMOND_LEGGINGS)),
                armor().elemental(NEUTRAL, 0.09).powerBudget(1.0).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.DIAMOND_BOOTS)),
                armor().elemental(NEUTRAL, 0.045).powerBudget(1.0).build());

        // --- Netherite (power 1.2) ---
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.NETHERITE_HELMET)),
                armor().elemental(NEUTRAL, 0.05).powerBudget(1.2).build());
        // The netherite pieces total 0.05 + 0.14 + 0.105 + 0.055 = 0.35, with a budget of 1.2, the
        // highest in this file.
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.NETHERITE_CHESTPLATE)),
                armor().elemental(NEUTRAL, 0.14).powerBudget(1.2).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.NETHERITE_LEGGINGS)),
                armor().elemental(NEUTRAL, 0.105).powerBudget(1.2).build());
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.NETHERITE_BOOTS)),
                armor().elemental(NEUTRAL, 0.055).powerBudget(1.2).build());

        // --- Mixed gear ---
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.TURTLE_HELMET)),
                armor().elemental(NEUTRAL, 0.04).elemental(WATER, 0.06)
                        .combat(MELEE, 0.03).powerBudget(0.9).build());
        // The elytra is built in armor mode, so all three of its small values are kept. Its wind
        // value of 0.08 outweighs its neutral value of 0.02.
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.ELYTRA)),
                armor().elemental(NEUTRAL, 0.02).elemental(WIND, 0.08)
                        .combat(RANGED, 0.02).powerBudget(0.5).build());
        // The shield calls combat twice with different keys, so both MELEE 0.1 and RANGED 0.15
        // stay in the map. Two calls with the same key would keep only the later value, because
        // the maps use put.
        entries.add(ItemElementalData.key(BuiltInRegistries.ITEM.getKey(Items.SHIELD)),
                armor().elemental(NEUTRAL, 0.15).combat(MELEE, 0.1)
                        .combat(RANGED, 0.15).powerBudget(1.0).build());
    }

    /**
     * Datagen uses this label to identify the provider, and it must differ from the names of the
     * other providers.
     */
    @Override
    public String getName() {
        return "leklai Item Element Data";
    }

    // --- Fluent builder ---

    public static Builder weapon() {
        // In weapon mode, the elemental and combat calls skip any value of zero or below, so a
        // weapon's maps never hold a non-positive ratio.
        return new Builder(false);
    }

    public static Builder armor() {
        // In armor mode, every value is stored as given, including zero or negative ones, so an
        // armor entry can record an explicit 0.0.
        return new Builder(true);
    }

    /**
     * Collects ratios keyed by element or combat name and returns this from each setter for
     * chaining. build can run more than once, and each call snapshots the current state, so a
     * later chained call does not change a value that was already built.
     */
    public static class Builder {
        /**
         * Keys are name strings. A call with an ElementType and a String call with the same name
         * share one key, and the later put wins.
         */
        private final Map<String, Double> elementalRatios = new HashMap<>();
        private final Map<String, Double> combatRatios = new HashMap<>();
        /**
         * Holds 1.0 unless powerBudget is called, which is the case for every weapon entry above.
         */
        private double powerBudget = 1.0;
        /**
         * Passed as the last argument of ItemElementalData. No entry in configure calls
         * combatWeight, so every entry gets 1.0.
         */
        private double combatWeight = 1.0;
        /**
         * Fixed at construction, and the only thing that decides whether non-positive values are
         * kept.
         */
        private final boolean isArmor;

        /**
         * The constructor is private, so instances come only from weapon() and armor().
         */
        private Builder(boolean isArmor) {
            this.isArmor = isArmor;
        }

        /**
         * A weapon call with 0.0 neither stores the value nor removes an earlier value under that
         * name. The old ratio stays.
         */
        public Builder elemental(String element, double value) {
            if (isArmor || value > 0) elementalRatios.put(element, value);
            return this;
        }

        /**
         * Applies the same filter to the combat map. For example, weapon().combat("x", -1) leaves
         * the map unchanged.
         */
        public Builder combat(String combat, double value) {
            if (isArmor || value > 0) combatRatios.put(combat, value);
            return this;
        }

        /**
         * Stores the value under element.name, so the map key is the type's name string rather
         * than the object itself.
         */
        public Builder elemental(ElementType element, double value) {
            if (isArmor || value > 0) elementalRatios.put(element.name, value);
            return this;
        }

        /**
         * Keys by combat.name, so it shares keys with the String overload of combat.
         */
        public Builder combat(CombatType combat, double value) {
            if (isArmor || value > 0) combatRatios.put(combat.name, value);
            return this;
        }

        /**
         * There is no range check, so any double, including zero or a negative number, is stored
         * as given, and the last call wins.
         */
        public Builder powerBudget(double budget) {
            this.powerBudget = budget;
            return this;
        }

        /**
         * Like powerBudget, this is unchecked and the last call wins.
         */
        public Builder combatWeight(double weight) {
            this.combatWeight = weight;
            return this;
        }

        /**
         * Map.copyOf makes unmodifiable copies, so the built value cannot be changed through the
         * builder afterwards. copyOf throws NullPointerException on a null key, and only the
         * String overloads can supply one.
         */
        public ItemElementalData build() {
            return new ItemElementalData(
                    Map.copyOf(elementalRatios),
                    Map.copyOf(combatRatios),
                    powerBudget,
                    combatWeight
            );
        }
    }
}
