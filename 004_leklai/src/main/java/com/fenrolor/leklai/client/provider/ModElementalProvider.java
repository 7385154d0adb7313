/*
 * Generates a dynamic-registry data set of ItemElementalData values, one per item. Each value is
 * keyed by ItemElementalData.key applied to the id that class_7923.field_41178.method_10221
 * returns for a class_1802 item constant. configure builds every value through the nested Builder,
 * obtained from weapon() or armor(), which fills elemental and combat ratio maps by name,
 * optionally sets powerBudget, and freezes the result in build(). The two entry points differ only
 * in how non-positive ratios are handled: weapon builders discard them, while armor builders keep
 * them. No state is shared between entries, since each call creates a fresh Builder.
 */
package com.fenrolor.leklai.client.provider;

import com.fenrolor.leklai.common.component.item.ItemElementalData;
import com.fenrolor.leklai.system.damage.CombatType;
import com.fenrolor.leklai.system.damage.ElementType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricDynamicRegistryProvider;
import net.minecraft.class_1802;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

import org.jspecify.annotations.NonNull;

/**
 * Passes the output and the registry lookup future straight to FabricDynamicRegistryProvider,
 * which hands the resolved lookup to configure; the class holds no fields of its own.
 */
public class ModElementalProvider extends FabricDynamicRegistryProvider {
    public ModElementalProvider(FabricDataOutput dataOutput, CompletableFuture<class_7225.class_7874> registriesFuture) {
        super(dataOutput, registriesFuture);
    }

    /**
     * Adds weapon entries first, then armor entries grouped under headings. The registries
     * argument is never read; only the key derived from each item id and the built value are used.
     * Each weapon entry's elemental ratios add up to 1.0 (for example 0.3 + 0.7) and carry a
     * single combat ratio of 1.0. Armor entries instead hold small per-piece values that are not
     * normalized and differ mainly through powerBudget. Builder checks none of these sums, so
     * nothing enforces them when an entry is added or edited.
     */
    @Override
    protected void configure(class_7225.@NonNull class_7874 registries, Entries entries) {
        // Neither powerBudget nor combatWeight is set on any weapon builder, so every weapon entry
        // is written with the Builder defaults of 1.0 for both.
        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8091)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.MELEE, 1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8528)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.MELEE, 1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_61338)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.MELEE, 1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8371)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.MELEE, 1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8845)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.MELEE, 1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8802)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.MELEE, 1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_22022)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.MELEE, 1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_63384)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.MELEE, 1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_63385)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.MELEE, 1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_63387)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.MELEE, 1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_63386)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.MELEE, 1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_63388)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.MELEE, 1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_63389)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.MELEE, 1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_63390)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.MELEE, 1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8406)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.MELEE, 1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8062)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.MELEE, 1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_61341)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.MELEE, 1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8475)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.MELEE, 1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8825)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.MELEE, 1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8556)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.MELEE, 1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_22025)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.MELEE, 1.0)
                        .build());

        // From here, two entries switch their single combat ratio from MELEE to RANGED; the
        // elemental side stays NEUTRAL at 1.0.
        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8102)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.RANGED, 1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8399)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.RANGED, 1.0)
                        .build());

        // This is the only weapon entry with two elements. NEUTRAL 0.3 and WATER 0.7 are both
        // positive, so the weapon builder keeps both, and the map holds two keys that sum to 1.0.
        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8547)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 0.3)
                        .elemental(ElementType.WATER, 0.7)
                        .combat(CombatType.MELEE, 1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_49814)),
                ModElementalProvider.weapon()
                        .elemental(ElementType.NEUTRAL, 1.0)
                        .combat(CombatType.MELEE, 1.0)
                        .build());


        // --- Leather Armor ---
        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8267)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.03)
                        .powerBudget(0.6)
                        .build());

        // Within each heading, all four armor entries share one powerBudget (0.6 in this group).
        // The NEUTRAL ratio varies per piece: here 0.03, 0.07, 0.05, 0.03.
        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8577)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.07)
                        .powerBudget(0.6)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8570)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.05)
                        .powerBudget(0.6)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8370)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.03)
                        .powerBudget(0.6)
                        .build());

        // --- Chainmail Armor ---
        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8283)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.03)
                        .powerBudget(0.7)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8873)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.08)
                        .powerBudget(0.7)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8218)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.06)
                        .powerBudget(0.7)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8313)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.03)
                        .powerBudget(0.7)
                        .build());

        // --- Copper Armor ---
        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_61343)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.035)
                        .powerBudget(0.65)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_61344)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.085)
                        .powerBudget(0.65)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_61345)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.065)
                        .powerBudget(0.65)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_61346)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.03)
                        .powerBudget(0.65)
                        .build());

        // --- Iron Armor ---
        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8743)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.04)
                        .powerBudget(0.8)
                        .build());

        // Armor builders store values as given, so a ratio of 0 or below would also be written,
        // unlike with weapon builders. Every armor value set in this method is positive.
        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8523)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.10)
                        .powerBudget(0.8)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8396)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.075)
                        .powerBudget(0.8)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8660)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.035)
                        .powerBudget(0.8)
                        .build());

        // --- Golden Armor ---
        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8862)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.03)
                        .powerBudget(0.7)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8678)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.08)
                        .powerBudget(0.7)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8416)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.06)
                        .powerBudget(0.7)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8753)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.03)
                        .powerBudget(0.7)
                        .build());

        // --- Diamond Armor ---
        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8805)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.045)
                        .powerBudget(1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8058)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.12)
                        .powerBudget(1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8348)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.09)
                        .powerBudget(1.0)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8285)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.045)
                        .powerBudget(1.0)
                        .build());

        // --- Netherite Armor ---
        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_22027)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.05)
                        .powerBudget(1.2)
                        .build());

        // This group carries the largest powerBudget in the method, 1.2, and all four of its
        // entries use it.
        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_22028)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.14)
                        .powerBudget(1.2)
                        .build());

        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_22029)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.105)
                        .powerBudget(1.2)
                        .build());

        // After this entry, the last three armor builders also set combat ratios. The final one
        // sets both MELEE 0.10 and RANGED 0.15, so its combat map holds two keys.
        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_22030)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.055)
                        .powerBudget(1.2)
                        .build());

        // --- Turtle Shell ---
        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8090)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.04)
                        .elemental(ElementType.WATER, 0.06)
                        .combat(CombatType.MELEE, 0.03)
                        .powerBudget(0.9)
                        .build());

        // --- Elytra ---
        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8833)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.02)
                        .elemental(ElementType.WIND, 0.08)
                        .combat(CombatType.RANGED, 0.02)
                        .powerBudget(0.5)
                        .build());

        // --- Shield ---
        entries.add(ItemElementalData.key(class_7923.field_41178.method_10221(class_1802.field_8255)),
                ModElementalProvider.armor()
                        .elemental(ElementType.NEUTRAL, 0.15)
                        .combat(CombatType.MELEE, 0.10)
                        .combat(CombatType.RANGED, 0.15)
                        .powerBudget(1.0)
                        .build());
    }

    /**
     * Returns a fixed label string for this provider; it has no effect on the entries produced.
     */
    @Override
    public String method_10321() {
        return "leklai Item Element Data";
    }

    /**
     * Creates a builder in weapon mode. In this mode the elemental and combat setters silently
     * drop any value that is not greater than zero.
     */
    public static Builder weapon() {
        return new Builder(false);
    }

    /**
     * Creates a builder in armor mode. In this mode the setters store every value, including zero
     * or negative ones.
     */
    public static Builder armor() {
        return new Builder(true);
    }

    /**
     * Each setter returns this, so calls chain. build copies the current state, so calling build
     * again after further setter calls yields a separate value without altering one already built.
     */
    public static class Builder {
        /**
         * Keyed by element name string. The String and ElementType overloads both write here, so
         * using the same name twice overwrites rather than duplicates, because HashMap keeps one
         * value per key. For example, elemental(NEUTRAL, 0.3) followed by elemental(NEUTRAL, 0.5)
         * leaves 0.5.
         */
        private final Map<String, Double> elementalRatios = new HashMap<>();
        /**
         * Follows the same overwrite and filtering rules as elementalRatios, keyed by combat name.
         */
        private final Map<String, Double> combatRatios = new HashMap<>();
        /**
         * Stays at 1.0 unless powerBudget is called; no range check is applied to any value set.
         */
        private double powerBudget = 1.0;
        /**
         * No entry in configure sets this, so every value written here carries 1.0.
         */
        private double combatWeight = 1.0;
        /**
         * Fixed at construction; it decides whether the ratio setters drop non-positive values.
         */
        private final boolean isArmor;

        private Builder(boolean isArmor) {
            this.isArmor = isArmor;
        }

        /**
         * Stores the value under the name exactly as given.
         */
        public Builder elemental(String element, double value) {
            // In weapon mode, 0.0, negative values and NaN all fail value > 0 and are skipped, so
            // an earlier positive value for the same name is not cleared. For example,
            // elemental("x", 0.4) followed by elemental("x", 0.0) still holds 0.4.
            if (isArmor || value > 0) elementalRatios.put(element, value);
            return this;
        }

        /**
         * Mirrors the elemental setter for the combat map, with the same weapon-mode filtering.
         */
        public Builder combat(String combat, double value) {
            if (isArmor || value > 0) combatRatios.put(combat, value);
            return this;
        }

        // Type-safe overloads
        public Builder elemental(ElementType element, double value) {
            // Stores under element.name, so the key is the same string the String overload would
            // receive for that name.
            if (isArmor || value > 0) elementalRatios.put(element.name, value);
            return this;
        }

        public Builder combat(CombatType combat, double value) {
            // Same as the ElementType overload, keyed by combat.name.
            if (isArmor || value > 0) combatRatios.put(combat.name, value);
            return this;
        }

        /**
         * Applies in both modes; if called more than once, the last call wins.
         */
        public Builder powerBudget(double budget) {
            this.powerBudget = budget;
            return this;
        }

        /**
         * Sets combatWeight, which otherwise stays at 1.0; if called more than once, the last call
         * wins.
         */
        public Builder combatWeight(double weight) {
            this.combatWeight = weight;
            return this;
        }

        /**
         * Map.copyOf produces unmodifiable snapshots, so later setter calls cannot change a value
         * already built. If no ratio was kept (for example, a weapon builder given only zeros),
         * the maps are empty. Map.copyOf throws NullPointerException if a null name was stored
         * through a String overload.
         */
        public ItemElementalData build() {
            return new ItemElementalData(
                    java.util.Map.copyOf(elementalRatios),
                    java.util.Map.copyOf(combatRatios),
                    powerBudget,
                    combatWeight
            );
        }
    }
}
