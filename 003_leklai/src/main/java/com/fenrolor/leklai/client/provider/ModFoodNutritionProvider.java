/*
 * Generates data entries that attach nutrition values to items during data generation. configure
 * passes the Entries sink to generateFoodNutrition, which calls addFood once per food with literal
 * values. Each call first builds a nutrient map with the fluent NutrientBuilder. Then, for each
 * item passed, it resolves the item's identifier and adds a FoodNutritionData under
 * FoodNutritionData.key(id). The shorter addFood overloads fill in an empty nutrient map or the
 * defaults of zero contamination and full absorption, so every entry is created by the overload
 * that takes all the values.
 */
package com.fenrolor.leklai.client.provider;

import com.fenrolor.leklai.common.component.item.FoodNutritionData;
import com.fenrolor.leklai.system.nutrition.NutrientType;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricDynamicRegistryProvider;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

/**
 * Entries are produced only from what configure adds to the Entries sink, so adding, removing or
 * changing a food means editing generateFoodNutrition.
 */
public class ModFoodNutritionProvider extends FabricDynamicRegistryProvider {

    /**
     * The registries future goes straight to the superclass; this class keeps no reference to it.
     */
    public ModFoodNutritionProvider(FabricDataOutput dataOutput, CompletableFuture<class_7225.class_7874> registriesFuture) {
        super(dataOutput, registriesFuture);
    }

    @Override
    protected void configure(class_7225.@NonNull class_7874 registries, Entries entries) {
        // The registries argument is not used, because every value below is a constant and items
        // are resolved through the static lookup in addFood.
        generateFoodNutrition(entries);
    }

    @Override
    public @NotNull String method_10321() {
        // Label that identifies this provider; changing it does not alter any generated entry.
        return "leklai Food Nutrition Data";
    }

    // ── Fluent nutrient builder ──────────────────────────────────────

    private static NutrientBuilder nutrients() { return new NutrientBuilder(); }

    /**
     * Each setter puts one value into the EnumMap under its NutrientType and returns the builder,
     * so calls chain. Calling the same setter twice keeps the last value. A nutrient that is never
     * set is absent from the map, not stored as zero.
     */
    private static class NutrientBuilder {
        /**
         * An EnumMap iterates in NutrientType declaration order whatever order the setters ran in,
         * so .protein(26).water(50) and .water(50).protein(26) give equal maps.
         */
        private final EnumMap<NutrientType, Float> map = new EnumMap<>(NutrientType.class);

        /**
         * Values are stored exactly as passed: no range check is made here, so a negative or very
         * large float goes into the entry unchanged.
         */
        NutrientBuilder protein(float v)   { map.put(NutrientType.PROTEIN, v); return this; }
        /**
         * satFat and fat write separate keys; nothing here relates them, so each food states both
         * figures independently.
         */
        NutrientBuilder satFat(float v)    { map.put(NutrientType.SATURATED_FAT, v); return this; }
        NutrientBuilder fat(float v)       { map.put(NutrientType.FAT, v); return this; }
        NutrientBuilder sugar(float v)     { map.put(NutrientType.SUGAR, v); return this; }
        NutrientBuilder starch(float v)    { map.put(NutrientType.STARCH, v); return this; }
        NutrientBuilder fiber(float v)     { map.put(NutrientType.FIBER, v); return this; }
        NutrientBuilder alcohol(float v)   { map.put(NutrientType.ALCOHOL, v); return this; }
        NutrientBuilder vitA(float v)      { map.put(NutrientType.VITAMIN_A, v); return this; }
        NutrientBuilder vitB1(float v)     { map.put(NutrientType.VITAMIN_B1, v); return this; }
        NutrientBuilder vitB2(float v)     { map.put(NutrientType.VITAMIN_B2, v); return this; }
        NutrientBuilder vitB3(float v)     { map.put(NutrientType.VITAMIN_B3, v); return this; }
        NutrientBuilder vitB4(float v)     { map.put(NutrientType.VITAMIN_B4, v); return this; }
        NutrientBuilder vitB5(float v)     { map.put(NutrientType.VITAMIN_B5, v); return this; }
        NutrientBuilder vitB6(float v)     { map.put(NutrientType.VITAMIN_B6, v); return this; }
        NutrientBuilder vitB9(float v)     { map.put(NutrientType.VITAMIN_B9, v); return this; }
        NutrientBuilder vitB12(float v)    { map.put(NutrientType.VITAMIN_B12, v); return this; }
        NutrientBuilder vitC(float v)      { map.put(NutrientType.VITAMIN_C, v); return this; }
        NutrientBuilder vitD(float v)      { map.put(NutrientType.VITAMIN_D, v); return this; }
        NutrientBuilder vitE(float v)      { map.put(NutrientType.VITAMIN_E, v); return this; }
        NutrientBuilder vitK(float v)      { map.put(NutrientType.VITAMIN_K, v); return this; }
        NutrientBuilder calcium(float v)   { map.put(NutrientType.CALCIUM, v); return this; }
        NutrientBuilder magnesium(float v) { map.put(NutrientType.MAGNESIUM, v); return this; }
        NutrientBuilder potassium(float v) { map.put(NutrientType.POTASSIUM, v); return this; }
        NutrientBuilder copper(float v)    { map.put(NutrientType.COPPER, v); return this; }
        NutrientBuilder selenium(float v)  { map.put(NutrientType.SELENIUM, v); return this; }
        NutrientBuilder iron(float v)      { map.put(NutrientType.IRON, v); return this; }
        NutrientBuilder phosphorus(float v){ map.put(NutrientType.PHOSPHORUS, v); return this; }
        NutrientBuilder zinc(float v)      { map.put(NutrientType.ZINC, v); return this; }
        NutrientBuilder manganese(float v) { map.put(NutrientType.MANGANESE, v); return this; }
        NutrientBuilder sodium(float v)    { map.put(NutrientType.SODIUM, v); return this; }
        /**
         * water is set by the same put as the other nutrients, so hydration travels inside the
         * nutrient map rather than as its own FoodNutritionData argument.
         */
        NutrientBuilder water(float v)     { map.put(NutrientType.WATER, v); return this; }

        /**
         * Returns the backing map itself, not a copy. A builder must not be changed after build,
         * which is why every food below starts from a fresh nutrients() call.
         */
        Map<NutrientType, Float> build() { return map; }
    }

    // ── Helper ───────────────────────────────────────────────────────

    private void addFood(Entries entries, float calories, float volume, int digestionTicks,
                         Map<NutrientType, Float> nutrients, class_1792... items) {
        // Supplies contamination 0 and absorption 1. For example, the first protein food arrives
        // at the full overload as calories 280, volume 250, 2400 digestion ticks, contamination 0
        // and absorption 1.
        addFood(entries, calories, volume, digestionTicks, nutrients, 0f, 1f, items);
    }

    /**
     * Every item in the varargs gets an entry built from the same arguments. An empty items array
     * adds nothing and raises no error.
     */
    private void addFood(Entries entries, float calories, float volume, int digestionTicks,
                         Map<NutrientType, Float> nutrients, float contamination, float absorption,
                         class_1792... items) {
        // Items listed together in one call all receive the same nutrients map instance along with
        // identical numbers.
        for (class_1792 item : items) {
            // Resolves the item's class_2960 identifier through class_7923.field_41178. The entry
            // key is derived from that identifier, so the data is matched to an item by its id,
            // not by the object.
            class_2960 id = class_7923.field_41178.method_10221(item);
            // The constructor arguments run calories, volume, digestionTicks, nutrients,
            // contamination, absorption. The trailing contamination and absorption are both
            // floats, so swapping them at a call site would compile and silently invert their
            // meaning.
            entries.add(
                    FoodNutritionData.key(id),
                    new FoodNutritionData(calories, volume, digestionTicks, nutrients, contamination, absorption)
            );
        }
    }

    /**
     * Overload for a food without a nutrient breakdown. It passes a new empty EnumMap, then chains
     * through the defaults overload, ending at contamination 0 and absorption 1.
     */
    private void addFood(Entries entries, float calories, float volume, int digestionTicks, class_1792... items) {
        addFood(entries, calories, volume, digestionTicks, new EnumMap<>(NutrientType.class), items);
    }

    // ── Data ─────────────────────────────────────────────────────────

    private void generateFoodNutrition(Entries entries) {

        // ── Proteins ─────────────────────────────────────────────────

        addFood(entries, 280, 250, 2400, nutrients()
                .protein(26).satFat(7).fat(11)
                .vitB1(0.4f).vitB2(1.5f).vitB3(3.0f).vitB5(0.5f).vitB6(2.0f).vitB12(2.5f)
                .vitE(0.3f).vitK(0.1f)
                .iron(3.5f).calcium(0.5f).sodium(2.0f).zinc(5.0f).phosphorus(4.0f)
                .magnesium(1.5f).potassium(3.0f).selenium(0.5f).copper(0.1f).manganese(0.05f)
                .water(50).build(),
                class_1802.field_8176);

        // Uses the same 250 volume and 2400 ticks as the entry above but fewer calories (260
        // against 280), and it leaves out vitE, vitK, calcium, copper and manganese entirely.
        addFood(entries, 260, 250, 2400, nutrients()
                .protein(24).satFat(8).fat(12)
                .vitB1(0.8f).vitB2(1.0f).vitB3(3.0f).vitB5(0.5f).vitB6(2.0f).vitB12(1.5f)
                .iron(1.5f).sodium(2.5f).zinc(3.0f).phosphorus(3.5f).magnesium(1.0f)
                .potassium(2.5f).selenium(0.4f)
                .water(45).build(),
                class_1802.field_8261);

        // A lighter protein entry at 200 calories, 200 volume and 1800 ticks; its vitB3 of 5.0 is
        // the highest in this group.
        addFood(entries, 200, 200, 1800, nutrients()
                .protein(20).satFat(3).fat(7)
                .vitB1(0.3f).vitB2(0.5f).vitB3(5.0f).vitB5(0.4f).vitB6(1.5f).vitB12(0.5f)
                .iron(1.0f).sodium(1.5f).zinc(2.0f).phosphorus(2.5f).selenium(0.3f)
                .water(55).build(),
                class_1802.field_8544);

        addFood(entries, 240, 220, 2000, nutrients()
                .protein(22).satFat(6).fat(10)
                .vitB1(0.3f).vitB2(1.0f).vitB3(3.0f).vitB6(1.5f).vitB12(2.0f)
                .iron(2.0f).sodium(1.8f).zinc(4.0f).phosphorus(3.0f).magnesium(1.2f)
                .potassium(2.0f)
                .water(40).build(),
                class_1802.field_8347);

        // Shares calories, volume and ticks with the 200-calorie entry above, but with less fat
        // and a higher vitB12 (4.0 against 0.5).
        addFood(entries, 200, 200, 1800, nutrients()
                .protein(22).satFat(2).fat(6)
                .vitB1(0.2f).vitB2(0.5f).vitB3(4.0f).vitB6(1.5f).vitB12(4.0f)
                .iron(1.0f).zinc(2.0f).phosphorus(3.0f).selenium(0.3f)
                .potassium(2.5f)
                .water(50).build(),
                class_1802.field_8752);

        // The only protein entry with vitA, and its vitD of 4.0 is the highest in the protein
        // group.
        addFood(entries, 180, 180, 1600, nutrients()
                .protein(22).satFat(1).fat(7)
                .vitA(1.0f).vitB2(1.0f).vitB3(4.0f).vitB6(3.0f).vitB12(3.0f)
                .vitD(4.0f).vitE(1.0f)
                .iron(0.5f).calcium(1.0f).sodium(1.5f).selenium(1.5f).phosphorus(3.0f)
                .potassium(2.5f).zinc(0.5f).magnesium(1.0f)
                .water(60).build(),
                class_1802.field_8509);

        // With satFat 0.5 and fat 3.5, this is the leanest protein entry that still uses the
        // default contamination and absorption.
        addFood(entries, 150, 170, 1600, nutrients()
                .protein(18).satFat(0.5f).fat(3.5f)
                .vitB2(0.5f).vitB3(2.0f).vitB6(1.5f).vitB12(2.0f).vitD(2.0f)
                .calcium(0.5f).sodium(1.0f).selenium(1.0f).phosphorus(2.5f).potassium(2.0f)
                .water(65).build(),
                class_1802.field_8373);

        // The first food to pass contamination and absorption explicitly (0.3 and 0.7). It also
        // digests over 3600 ticks, against 2400 for the earlier entries with the same 250 volume.
        addFood(entries, 170, 250, 3600, nutrients()
                .protein(20).satFat(6).fat(9)
                .vitB2(1.0f).vitB3(2.0f).vitB6(1.5f).vitB12(2.0f)
                .iron(3.0f).sodium(1.5f).zinc(4.0f).phosphorus(3.0f)
                .water(55).build(),
                0.3f, 0.7f,
                class_1802.field_8046);

        // Same volume, ticks and absorption as the entry above, with contamination raised slightly
        // to 0.35.
        addFood(entries, 160, 250, 3600, nutrients()
                .protein(18).satFat(7).fat(11)
                .vitB1(0.6f).vitB3(2.5f).vitB6(1.5f).vitB12(1.0f)
                .iron(1.0f).sodium(2.0f).zinc(2.5f).phosphorus(3.0f)
                .water(50).build(),
                0.35f, 0.7f,
                class_1802.field_8389);

        // The highest contamination (0.5) and lowest absorption (0.65) among the proteins, with a
        // short nutrient list of two vitamins and two minerals.
        addFood(entries, 120, 200, 2700, nutrients()
                .protein(16).satFat(2).fat(6)
                .vitB3(4.0f).vitB6(1.0f)
                .iron(0.8f).zinc(1.5f)
                .water(60).build(),
                0.5f, 0.65f,
                class_1802.field_8726);

        // Returns to the 0.3/0.7 contamination–absorption pair, over 3000 ticks for a 220 volume.
        addFood(entries, 140, 220, 3000, nutrients()
                .protein(18).satFat(5).fat(9)
                .vitB2(0.8f).vitB3(2.0f).vitB12(1.5f)
                .iron(1.5f).zinc(3.0f)
                .water(45).build(),
                0.3f, 0.7f,
                class_1802.field_8748);

        // Same 0.3/0.7 pair; only vitB3, vitB12 and zinc are set besides the macronutrients and
        // water.
        addFood(entries, 120, 200, 2700, nutrients()
                .protein(18).satFat(1).fat(5)
                .vitB3(3.0f).vitB12(3.0f)
                .zinc(2.0f)
                .water(55).build(),
                0.3f, 0.7f,
                class_1802.field_8504);

        // No satFat is set, so that key is missing rather than zero. Contamination 0.25 and
        // absorption 0.8 are milder than those of the entries above.
        addFood(entries, 110, 180, 2400, nutrients()
                .protein(18).fat(6).vitD(3.0f).vitB12(2.0f).selenium(1.0f)
                .water(65).build(),
                0.25f, 0.8f,
                class_1802.field_8209);

        // Same contamination and absorption as the entry above, with lower calories (90) and
        // protein (14) and more water (70).
        addFood(entries, 90, 170, 2400, nutrients()
                .protein(14).fat(3).vitD(1.5f).vitB12(1.0f).selenium(0.5f)
                .water(70).build(),
                0.25f, 0.8f,
                class_1802.field_8429);

        // ── Carbohydrates ────────────────────────────────────────────

        addFood(entries, 260, 200, 1800, nutrients()
                .protein(8).satFat(1).fat(2).sugar(2).starch(40).fiber(3)
                .vitB1(1.0f).vitB2(0.5f).vitB3(2.0f).vitB5(0.3f).vitB6(0.5f).vitB9(1.0f)
                .iron(2.0f).calcium(1.0f).sodium(3.0f).phosphorus(2.0f).magnesium(0.5f)
                .zinc(1.0f).manganese(0.5f)
                .water(30).build(),
                class_1802.field_8229);

        addFood(entries, 160, 180, 1200, nutrients()
                .protein(4).starch(30).fiber(4)
                .vitB1(0.5f).vitB3(1.0f).vitB6(1.5f).vitC(3.0f)
                .iron(1.5f).potassium(4.0f).phosphorus(1.5f).magnesium(1.0f)
                .water(80).build(),
                class_1802.field_8512);

        addFood(entries, 320, 250, 2000, nutrients()
                .protein(5).satFat(5).fat(10).sugar(15).starch(25).fiber(2)
                .vitA(3.0f).vitB1(0.3f).vitB2(0.3f).vitE(0.5f)
                .calcium(1.5f).sodium(2.0f).phosphorus(1.0f)
                .water(40).build(),
                class_1802.field_8741);

        // The smallest carbohydrate portion, at volume 30 and 400 ticks, with water of only 5.
        addFood(entries, 50, 30, 400, nutrients()
                .satFat(2).fat(1).sugar(10).starch(5).sodium(1.5f)
                .water(5).build(),
                class_1802.field_8423);

        // Water of 120 makes up most of the 150 volume; it is the largest water value among the
        // plain carbohydrate entries before the mixed dishes.
        addFood(entries, 95, 150, 1200, nutrients()
                .sugar(12).starch(3).fiber(2)
                .vitA(0.5f).vitC(4.0f).vitK(0.5f)
                .potassium(1.5f).manganese(0.1f)
                .water(120).build(),
                class_1802.field_8279);

        addFood(entries, 40, 100, 600, nutrients()
                .sugar(8).fiber(1)
                .vitA(2.0f).vitC(5.0f)
                .potassium(1.0f)
                .water(80).build(),
                class_1802.field_8497);

        // Shares calories, volume, ticks, sugar, fiber and water with the next entry; only the
        // vitamin and mineral set differs.
        addFood(entries, 20, 30, 400, nutrients()
                .sugar(4).fiber(1)
                .vitC(3.0f).vitK(0.3f).manganese(0.3f)
                .water(15).build(),
                class_1802.field_16998);

        addFood(entries, 20, 30, 400, nutrients()
                .sugar(4).fiber(1)
                .vitC(2.0f).vitA(1.0f)
                .water(15).build(),
                class_1802.field_28659);

        // vitA of 6.0 is high for this group and is paired with small vitK, vitB6 and manganese
        // values.
        addFood(entries, 100, 120, 1000, nutrients()
                .sugar(5).starch(5).fiber(3)
                .vitA(6.0f).vitK(0.8f).vitB6(0.5f)
                .potassium(2.0f).manganese(0.2f)
                .water(80).build(),
                class_1802.field_8179);

        addFood(entries, 60, 100, 800, nutrients()
                .starch(12).fiber(2)
                .vitB6(1.0f).vitC(2.0f)
                .iron(0.5f).potassium(3.0f).phosphorus(1.0f).magnesium(0.5f)
                .water(70).build(),
                class_1802.field_8567);

        addFood(entries, 40, 80, 600, nutrients()
                .sugar(8).fiber(5)
                .vitC(3.0f).vitB9(1.0f)
                .iron(2.0f).potassium(2.0f).manganese(0.3f)
                .water(75).build(),
                class_1802.field_8186);

        // Sets only sugar, fiber and water, so every vitamin and mineral key is absent for this
        // item.
        addFood(entries, 60, 100, 800, nutrients()
                .sugar(3).fiber(2)
                .water(60).build(),
                class_1802.field_8233);

        // Dense entry of 400 calories in volume 150 that digests in 600 ticks, with every listed
        // vitamin from vitA to vitK and most minerals set.
        addFood(entries, 400, 150, 600, nutrients()
                .sugar(20).starch(3).fiber(2)
                .vitA(5.0f).vitB1(1.0f).vitB2(1.0f).vitB3(1.0f).vitB6(2.0f).vitB12(1.0f)
                .vitC(5.0f).vitD(3.0f).vitE(2.0f).vitK(1.0f)
                .iron(3.0f).calcium(3.0f).zinc(2.0f).phosphorus(2.0f).magnesium(1.5f)
                .potassium(2.0f).selenium(0.5f).copper(0.3f).manganese(0.3f)
                .sodium(1.0f).water(80).build(),
                class_1802.field_8463);

        // Keeps the sugar, starch, fiber, sodium and water of the entry above, but doubles
        // calories from 400 to 800, roughly doubles most vitamins and minerals, and shortens
        // digestion from 600 to 400 ticks.
        addFood(entries, 800, 150, 400, nutrients()
                .sugar(20).starch(3).fiber(2)
                .vitA(10.0f).vitB1(2.0f).vitB2(2.0f).vitB3(2.0f).vitB6(4.0f).vitB12(2.0f)
                .vitC(10.0f).vitD(5.0f).vitE(4.0f).vitK(2.0f)
                .iron(5.0f).calcium(5.0f).zinc(4.0f).phosphorus(4.0f).magnesium(3.0f)
                .potassium(4.0f).selenium(1.0f).copper(0.5f).manganese(0.5f)
                .sodium(1.0f).water(80).build(),
                class_1802.field_8367);

        // At 180 calories in volume 120, vitA of 8.0 is the largest vitamin figure outside the two
        // dense entries above.
        addFood(entries, 180, 120, 1000, nutrients()
                .sugar(8).starch(5).fiber(3)
                .vitA(8.0f).vitB6(0.5f).vitC(2.0f).vitK(0.5f)
                .iron(0.5f).calcium(1.0f).potassium(2.0f)
                .water(60).build(),
                class_1802.field_8071);

        // The largest volume in the file (400), with protein 28 and water 200, and a mixed
        // carbohydrate and vitamin profile.
        addFood(entries, 350, 400, 2400, nutrients()
                .protein(28).satFat(3).fat(7).sugar(2).starch(10).fiber(3)
                .vitA(2.0f).vitB1(0.5f).vitB2(0.5f).vitB3(3.0f).vitB6(2.0f).vitB12(2.0f)
                .vitC(2.0f)
                .iron(2.5f).sodium(3.0f).zinc(3.0f).phosphorus(3.0f)
                .potassium(3.0f).magnesium(1.0f).selenium(0.3f)
                .water(200).build(),
                class_1802.field_8308);

        // vitD of 5.0 in a 300-volume entry ties the highest vitD outside the dense entries.
        addFood(entries, 200, 300, 1400, nutrients()
                .protein(5).satFat(1).fat(2).sugar(1).starch(10).fiber(4)
                .vitB2(1.0f).vitB3(2.0f).vitD(5.0f).vitK(0.3f)
                .iron(1.0f).selenium(0.5f).copper(0.3f).phosphorus(1.5f)
                .potassium(2.0f)
                .water(180).build(),
                class_1802.field_8208);

        // Fiber 5 and sugar 8 in a 300-volume, 1400-tick entry that sets no fat.
        addFood(entries, 180, 300, 1400, nutrients()
                .protein(3).sugar(8).starch(5).fiber(5)
                .vitB9(1.0f).vitC(3.0f).iron(2.0f)
                .sodium(2.0f).potassium(2.0f).manganese(0.3f)
                .water(180).build(),
                class_1802.field_8515);

        // The only carbohydrate entry with explicit contamination (0.2) and absorption (0.9), and
        // it sets only starch, fiber and water.
        addFood(entries, 150, 300, 1200, nutrients()
                .starch(8).fiber(2)
                .water(170).build(),
                0.2f, 0.9f,
                class_1802.field_8766);

        // Sugar 20 with starch 15 and calcium 2.0, over a short 1000 ticks.
        addFood(entries, 180, 120, 1000, nutrients()
                .protein(3).satFat(4).fat(4).sugar(20).starch(15).fiber(1)
                .vitA(1.0f).vitB2(0.5f).calcium(2.0f).sodium(1.5f).phosphorus(1.0f)
                .water(30).build(),
                class_1802.field_17534);

        // Small 20-volume entry whose sodium of 5.0 is the highest sodium in the file.
        addFood(entries, 30, 20, 300, nutrients()
                .protein(2).starch(3).fiber(1)
                .vitA(1.0f).vitC(1.0f).vitK(0.5f)
                .iron(3.0f).calcium(2.0f).sodium(5.0f)
                .magnesium(0.5f).manganese(0.1f)
                .water(5).build(),
                class_1802.field_8551);

        // Sugar 28 is the highest sugar value in the file; no protein, fat or starch is set.
        addFood(entries, 120, 250, 800, nutrients()
                .sugar(28)
                .vitB2(0.3f).vitB6(0.3f).vitC(1.0f)
                .iron(0.5f).potassium(0.5f).manganese(0.1f)
                .water(100).build(),
                class_1802.field_20417);

        // Hydration sources
        addFood(entries, 0, 250, 200, nutrients().water(250).build(), class_1802.field_8574);
        // Water of 400 exceeds the volume of 300; nothing here ties the water nutrient to volume,
        // so the two are set independently.
        addFood(entries, 60, 300, 400, nutrients()
                .satFat(3).fat(2).sugar(4)
                .vitA(1.0f).vitB2(1.0f).vitB12(0.5f).vitD(1.0f)
                .calcium(3.0f).phosphorus(2.0f).potassium(1.5f).zinc(0.5f)
                .water(400).build(),
                class_1802.field_8103);
        // Zero calories, water equal to its volume of 100, and 100 ticks, the shortest digestion
        // time in the file.
        addFood(entries, 0, 100, 100, nutrients().water(100).build(), class_1802.field_50140);

        // Foods with contamination and reduced absorption
        addFood(entries, 80, 150, 1800, nutrients()
                .protein(8).satFat(2).fat(3)
                .iron(1.0f).sodium(4.0f)
                .water(30).build(),
                0.8f, 0.5f,
                class_1802.field_8511);

        // Contamination 0.9 with absorption 0.3, and only protein, vitA and water are set.
        addFood(entries, 30, 50, 800, nutrients()
                .protein(2).vitA(0.5f)
                .water(20).build(),
                0.9f, 0.3f,
                class_1802.field_8680);

        // Contamination 0.7 and absorption 0.5 on an entry carrying only starch and water.
        addFood(entries, 20, 30, 600, nutrients()
                .starch(3)
                .water(15).build(),
                0.7f, 0.5f,
                class_1802.field_8635);

        // Contamination 1.0 and absorption 0.2 are the highest and lowest of those values anywhere
        // in the file.
        addFood(entries, 50, 80, 1000, nutrients()
                .protein(8).satFat(0.5f).fat(1.5f)
                .vitD(1.0f)
                .sodium(3.0f).selenium(0.5f)
                .water(40).build(),
                1.0f, 0.2f,
                class_1802.field_8323);

        // The mildest of this last group, with contamination 0.3 and absorption 0.8, over 1200
        // ticks for a 100 volume.
        addFood(entries, 60, 100, 1200, nutrients()
                .protein(10).fat(3)
                .vitD(2.0f).vitB12(1.0f)
                .selenium(0.3f)
                .water(50).build(),
                0.3f, 0.8f,
                class_1802.field_8846);
    }
}
