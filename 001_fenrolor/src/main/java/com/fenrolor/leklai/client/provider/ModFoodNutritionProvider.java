/*
 * Builds the nutrition entries for vanilla food items during data generation and writes them into
 * a dynamic registry. configure hands off to generateFoodNutrition, which calls addFood once per
 * food group with calories, volume, digestion ticks and a nutrient map built by the fluent
 * NutrientBuilder, plus optional contamination and absorption values. addFood turns each listed
 * item into one FoodNutritionData entry, keyed by that item's registry id. The shorter addFood
 * overloads only fill in defaults and forward to the full one, so every entry is created through a
 * single path.
 */
package com.fenrolor.leklai.client.provider;

import com.fenrolor.leklai.common.component.item.FoodNutritionData;
import com.fenrolor.leklai.system.nutrition.NutrientType;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricDynamicRegistryProvider;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

public class ModFoodNutritionProvider extends FabricDynamicRegistryProvider {

    public ModFoodNutritionProvider(FabricPackOutput dataOutput,
                                     CompletableFuture<HolderLookup.Provider> registriesFuture) {
        // registriesFuture goes to the superclass, which supplies the lookup that is later passed
        // to configure.
        super(dataOutput, registriesFuture);
    }

    /**
     * The registries lookup is not used, because every value written here is a constant and items
     * are resolved through the built-in item registry.
     */
    @Override
    protected void configure(HolderLookup.@NonNull Provider registries, Entries entries) {
        generateFoodNutrition(entries);
    }

    @Override
    public @NotNull String getName() {
        // Label that identifies this provider among the data generators.
        return "leklai Food Nutrition Data";
    }

    // Helpers

    private static NutrientBuilder nutrients() {
        // A new builder is created for each food, so no two addFood calls share one nutrient map.
        return new NutrientBuilder();
    }

    /**
     * Collects per-nutrient amounts for one food. A nutrient that is never set is absent from the
     * map rather than stored as zero. Calling the same setter twice keeps only the last value.
     */
    private static class NutrientBuilder {
        /**
         * Because this is an EnumMap, keys are iterated in NutrientType declaration order no
         * matter what order the setters were called in.
         */
        private final EnumMap<NutrientType, Float> map = new EnumMap<>(NutrientType.class);

        /**
         * Each setter stores an autoboxed Float and returns this, so a food's whole profile reads
         * as one chain that ends in build().
         */
        NutrientBuilder protein(float v)    { map.put(NutrientType.PROTEIN, v); return this; }
        NutrientBuilder satFat(float v)     { map.put(NutrientType.SATURATED_FAT, v); return this; }
        NutrientBuilder fat(float v)        { map.put(NutrientType.FAT, v); return this; }
        NutrientBuilder sugar(float v)      { map.put(NutrientType.SUGAR, v); return this; }
        NutrientBuilder starch(float v)     { map.put(NutrientType.STARCH, v); return this; }
        NutrientBuilder fiber(float v)      { map.put(NutrientType.FIBER, v); return this; }
        NutrientBuilder alcohol(float v)    { map.put(NutrientType.ALCOHOL, v); return this; }
        NutrientBuilder vitA(float v)       { map.put(NutrientType.VITAMIN_A, v); return this; }
        NutrientBuilder vitB1(float v)      { map.put(NutrientType.VITAMIN_B1, v); return this; }
        NutrientBuilder vitB2(float v)      { map.put(NutrientType.VITAMIN_B2, v); return this; }
        NutrientBuilder vitB3(float v)      { map.put(NutrientType.VITAMIN_B3, v); return this; }
        NutrientBuilder vitB4(float v)      { map.put(NutrientType.VITAMIN_B4, v); return this; }
        NutrientBuilder vitB5(float v)      { map.put(NutrientType.VITAMIN_B5, v); return this; }
        NutrientBuilder vitB6(float v)      { map.put(NutrientType.VITAMIN_B6, v); return this; }
        NutrientBuilder vitB9(float v)      { map.put(NutrientType.VITAMIN_B9, v); return this; }
        NutrientBuilder vitB12(float v)     { map.put(NutrientType.VITAMIN_B12, v); return this; }
        NutrientBuilder vitC(float v)       { map.put(NutrientType.VITAMIN_C, v); return this; }
        NutrientBuilder vitD(float v)       { map.put(NutrientType.VITAMIN_D, v); return this; }
        NutrientBuilder vitE(float v)       { map.put(NutrientType.VITAMIN_E, v); return this; }
        NutrientBuilder vitK(float v)       { map.put(NutrientType.VITAMIN_K, v); return this; }
        NutrientBuilder calcium(float v)    { map.put(NutrientType.CALCIUM, v); return this; }
        NutrientBuilder magnesium(float v)  { map.put(NutrientType.MAGNESIUM, v); return this; }
        NutrientBuilder potassium(float v)  { map.put(NutrientType.POTASSIUM, v); return this; }
        NutrientBuilder copper(float v)     { map.put(NutrientType.COPPER, v); return this; }
        NutrientBuilder selenium(float v)   { map.put(NutrientType.SELENIUM, v); return this; }
        NutrientBuilder iron(float v)       { map.put(NutrientType.IRON, v); return this; }
        NutrientBuilder phosphorus(float v) { map.put(NutrientType.PHOSPHORUS, v); return this; }
        NutrientBuilder zinc(float v)       { map.put(NutrientType.ZINC, v); return this; }
        NutrientBuilder manganese(float v)  { map.put(NutrientType.MANGANESE, v); return this; }
        NutrientBuilder sodium(float v)     { map.put(NutrientType.SODIUM, v); return this; }
        NutrientBuilder water(float v)      { map.put(NutrientType.WATER, v); return this; }

        /**
         * Returns the builder's own map, not a copy. Any call made on the builder after build()
         * would still change an entry that already holds this map.
         */
        Map<NutrientType, Float> build() { return map; }
    }

    /**
     * Convenience overload for clean food: it forwards contamination 0f and absorption 1f. The
     * contaminated and raw entries below use the eight-argument form to change those two values,
     * for example rotten flesh with 0.80 and 0.5.
     */
    private void addFood(Entries entries, float calories, float volume, int digestionTicks,
                          Map<NutrientType, Float> nutrients, Item... items) {
        addFood(entries, calories, volume, digestionTicks, nutrients, 0f, 1f, items);
    }

    /**
     * The single place where entries are created. Every item in the varargs gets its own
     * FoodNutritionData with identical numbers, and all of them hold the same nutrients map
     * instance. An empty item list adds nothing.
     */
    private void addFood(Entries entries, float calories, float volume, int digestionTicks,
                          Map<NutrientType, Float> nutrients, float contamination, float absorption,
                          Item... items) {
        for (Item item : items) {
            // The entry key comes from the item's id in the built-in item registry. For example,
            // Items.COOKED_BEEF resolves to minecraft:cooked_beef, and FoodNutritionData.key wraps
            // that id as a registry key.
            entries.add(FoodNutritionData.key(BuiltInRegistries.ITEM.getKey(item)),
                    new FoodNutritionData(calories, volume, digestionTicks, nutrients, contamination, absorption));
        }
    }

    /**
     * Overload for a food with no nutrient breakdown: it passes a new, empty EnumMap, so only
     * calories, volume and digestion time are set, with the clean defaults for contamination and
     * absorption.
     */
    private void addFood(Entries entries, float calories, float volume, int digestionTicks, Item... items) {
        addFood(entries, calories, volume, digestionTicks, new EnumMap<>(NutrientType.class), items);
    }

    // Data

    private void generateFoodNutrition(Entries entries) {
        // Cooked Meats — high protein, fat, B vitamins, iron
        addFood(entries, 280, 250, 2400, nutrients()
                .protein(26).satFat(7).fat(11)
                .vitB1(0.4f).vitB2(1.5f).vitB3(3).vitB5(0.5f).vitB6(2).vitB12(2.5f)
                .vitE(0.3f).vitK(0.1f).iron(3.5f).calcium(0.5f)
                .sodium(2).zinc(5).phosphorus(4).magnesium(1.5f)
                .potassium(3).selenium(0.5f).copper(0.1f).manganese(0.05f)
                .water(50).build(), Items.COOKED_BEEF);
        // Pork matches beef's volume of 250 and digestion of 2400 ticks. It has slightly fewer
        // calories (260 against 280) and more fat.
        addFood(entries, 260, 250, 2400, nutrients()
                .protein(24).satFat(8).fat(12)
                .vitB1(0.8f).vitB2(1.0f).vitB3(3).vitB5(0.5f).vitB6(2).vitB12(1.5f)
                .iron(1.5f).sodium(2.5f).zinc(3).phosphorus(3.5f)
                .magnesium(1).potassium(2.5f).selenium(0.4f)
                .water(45).build(), Items.COOKED_PORKCHOP);
        // Chicken is the lightest cooked land meat here: volume 200 and 1800 digestion ticks,
        // against 2400 for beef and pork.
        addFood(entries, 200, 200, 1800, nutrients()
                .protein(20).satFat(3).fat(7)
                .vitB1(0.3f).vitB2(0.5f).vitB3(5).vitB5(0.4f).vitB6(1.5f).vitB12(0.5f)
                .iron(1).sodium(1.5f).zinc(2).phosphorus(2.5f)
                .selenium(0.3f).water(55).build(), Items.COOKED_CHICKEN);
        // Mutton sits between chicken and beef, with volume 220 and 2000 digestion ticks.
        addFood(entries, 240, 220, 2000, nutrients()
                .protein(22).satFat(6).fat(10)
                .vitB1(0.3f).vitB2(1.0f).vitB3(3).vitB6(1.5f).vitB12(2)
                .iron(2).sodium(1.8f).zinc(4).phosphorus(3)
                .magnesium(1.2f).potassium(2).water(40).build(), Items.COOKED_MUTTON);
        // Rabbit shares chicken's calories, volume and digestion time but carries the highest B12
        // value among the cooked land meats (4).
        addFood(entries, 200, 200, 1800, nutrients()
                .protein(22).satFat(2).fat(6)
                .vitB1(0.2f).vitB2(0.5f).vitB3(4).vitB6(1.5f).vitB12(4)
                .iron(1).zinc(2).phosphorus(3)
                .selenium(0.3f).potassium(2.5f).water(50).build(), Items.COOKED_RABBIT);

        // Cooked Fish — high protein, vitamin D, selenium
        addFood(entries, 180, 180, 1600, nutrients()
                .protein(22).satFat(1).fat(7)
                .vitA(1).vitB2(1).vitB3(4).vitB6(3).vitB12(3)
                .vitD(4).vitE(1).iron(0.5f).calcium(1)
                .sodium(1.5f).selenium(1.5f).phosphorus(3)
                .potassium(2.5f).zinc(0.5f).magnesium(1)
                .water(60).build(), Items.COOKED_SALMON);
        // Cod digests in the same 1600 ticks as salmon but has fewer calories (150 against 180), a
        // smaller volume and less fat.
        addFood(entries, 150, 170, 1600, nutrients()
                .protein(18).satFat(0.5f).fat(3.5f)
                .vitB2(0.5f).vitB3(2).vitB6(1.5f).vitB12(2)
                .vitD(2).calcium(0.5f).sodium(1)
                .selenium(1).phosphorus(2.5f).potassium(2)
                .water(65).build(), Items.COOKED_COD);

        // Raw Meats — lower nutrition, slower digestion, some contamination
        addFood(entries, 170, 250, 3600, nutrients()
                .protein(20).satFat(6).fat(9)
                .vitB2(1).vitB3(2).vitB6(1.5f).vitB12(2)
                .iron(3).sodium(1.5f).zinc(4).phosphorus(3)
                .water(55).build(), 0.30f, 0.7f, Items.BEEF);
        // The two floats after build() are contamination and then absorption, in the order of the
        // eight-argument addFood. Raw pork gets 0.35 and 0.7, while cooked pork used the defaults
        // of 0 and 1.
        addFood(entries, 160, 250, 3600, nutrients()
                .protein(18).satFat(7).fat(11)
                .vitB1(0.6f).vitB3(2.5f).vitB6(1.5f).vitB12(1)
                .iron(1).sodium(2).zinc(2.5f).phosphorus(3)
                .water(50).build(), 0.35f, 0.7f, Items.PORKCHOP);
        // Raw chicken has the highest contamination (0.50) and the lowest absorption (0.65) of the
        // raw meats. Beef, mutton and rabbit use 0.30, and pork uses 0.35.
        addFood(entries, 120, 200, 2700, nutrients()
                .protein(16).satFat(2).fat(6)
                .vitB3(4).vitB6(1).iron(0.8f).zinc(1.5f)
                .water(60).build(), 0.50f, 0.65f, Items.CHICKEN);
        // Raw mutton digests in 3000 ticks, against 2000 cooked, which is the same 1.5 times ratio
        // as beef's 3600 against 2400.
        addFood(entries, 140, 220, 3000, nutrients()
                .protein(18).satFat(5).fat(9)
                .vitB2(0.8f).vitB3(2).vitB12(1.5f)
                .iron(1.5f).zinc(3)
                .water(45).build(), 0.30f, 0.7f, Items.MUTTON);
        // Raw rabbit keeps only protein, fat, B3, B12, zinc and water. It drops the B6 and
        // phosphorus of the cooked version.
        addFood(entries, 120, 200, 2700, nutrients()
                .protein(18).satFat(1).fat(5)
                .vitB3(3).vitB12(3).zinc(2)
                .water(55).build(), 0.30f, 0.7f, Items.RABBIT);
        // Raw fish uses lower contamination (0.25) and higher absorption (0.8) than the raw land
        // meats, which use 0.7 or less.
        addFood(entries, 110, 180, 2400, nutrients()
                .protein(18).fat(6)
                .vitD(3).vitB12(2).selenium(1)
                .water(65).build(), 0.25f, 0.8f, Items.SALMON);
        // Raw cod is the lowest-calorie raw protein here at 90, but has the most water among the
        // raw meats and fish (70).
        addFood(entries, 90, 170, 2400, nutrients()
                .protein(14).fat(3)
                .vitD(1.5f).vitB12(1).selenium(0.5f)
                .water(70).build(), 0.25f, 0.8f, Items.COD);

        // Breads & Starches — high carbohydrates, dietary fiber, B vitamins
        addFood(entries, 260, 200, 1800, nutrients()
                .protein(8).satFat(1).fat(2).sugar(2).starch(40).fiber(3)
                .vitB1(1).vitB2(0.5f).vitB3(2).vitB5(0.3f).vitB6(0.5f).vitB9(1)
                .iron(2).calcium(1).sodium(3).phosphorus(2)
                .magnesium(0.5f).zinc(1).manganese(0.5f)
                .water(30).build(), Items.BREAD);
        // Baked potato against raw potato further down: 160 calories and 1200 ticks against 60 and
        // 800, with both kept in the clean defaults.
        addFood(entries, 160, 180, 1200, nutrients()
                .protein(4).starch(30).fiber(4)
                .vitB1(0.5f).vitB3(1).vitB6(1.5f).vitC(3)
                .iron(1.5f).potassium(4).phosphorus(1.5f)
                .magnesium(1).water(80).build(), Items.BAKED_POTATO);
        // Pumpkin pie has the highest calories in the starch group (320) and mixes fat, sugar and
        // starch.
        addFood(entries, 320, 250, 2000, nutrients()
                .protein(5).satFat(5).fat(10).sugar(15).starch(25).fiber(2)
                .vitA(3).vitB1(0.3f).vitB2(0.3f).vitE(0.5f)
                .calcium(1.5f).sodium(2).phosphorus(1)
                .water(40).build(), Items.PUMPKIN_PIE);
        // Cookie is a small snack: volume 30 and 400 digestion ticks, with sugar as its largest
        // nutrient.
        addFood(entries, 50, 30, 400, nutrients()
                .satFat(2).fat(1).sugar(10).starch(5)
                .sodium(1.5f).water(5).build(), Items.COOKIE);

        // Fruits — quick digestion, vitamins (especially C), water, some fiber
        addFood(entries, 95, 150, 1200, nutrients()
                .sugar(12).starch(3).fiber(2)
                .vitA(0.5f).vitC(4).vitK(0.5f)
                .potassium(1.5f).manganese(0.1f)
                .water(120).build(), Items.APPLE);
        // Melon slice has a lower volume (100) than the apple (150) but the same ratio of water to
        // volume, 0.8.
        addFood(entries, 40, 100, 600, nutrients()
                .sugar(8).fiber(1)
                .vitA(2).vitC(5)
                .potassium(1)
                .water(80).build(), Items.MELON_SLICE);
        // Sweet berries and glow berries share calories, volume, digestion ticks, sugar, fiber and
        // water. They differ only in their vitamin and mineral lines.
        addFood(entries, 20, 30, 400, nutrients()
                .sugar(4).fiber(1)
                .vitC(3).vitK(0.3f).manganese(0.3f)
                .water(15).build(), Items.SWEET_BERRIES);
        // Glow berries swap the sweet berries' vitamin K and manganese for vitamin A and have less
        // vitamin C.
        addFood(entries, 20, 30, 400, nutrients()
                .sugar(4).fiber(1)
                .vitC(2).vitA(1)
                .water(15).build(), Items.GLOW_BERRIES);

        // Vegetables — quick digestion, rich in vitamins and fiber
        addFood(entries, 100, 120, 1000, nutrients()
                .sugar(5).starch(5).fiber(3)
                .vitA(6).vitK(0.8f).vitB6(0.5f)
                .potassium(2).manganese(0.2f)
                .water(80).build(), Items.CARROT);
        // Raw potato gets its carbohydrate from starch alone with no sugar, unlike carrot's split
        // of 5 sugar and 5 starch.
        addFood(entries, 60, 100, 800, nutrients()
                .starch(12).fiber(2)
                .vitB6(1).vitC(2).iron(0.5f)
                .potassium(3).phosphorus(1).magnesium(0.5f)
                .water(70).build(), Items.POTATO);
        // Beetroot has the most fiber among the vegetables (5) and is the only vegetable with a
        // vitamin B9 value.
        addFood(entries, 40, 80, 600, nutrients()
                .sugar(8).fiber(5)
                .vitC(3).vitB9(1).iron(2)
                .potassium(2).manganese(0.3f)
                .water(75).build(), Items.BEETROOT);
        // Chorus fruit has only sugar, fiber and water, so every vitamin and mineral is absent
        // from its map.
        addFood(entries, 60, 100, 800, nutrients()
                .sugar(3).fiber(2)
                .water(60).build(), Items.CHORUS_FRUIT);

        // Golden items
        addFood(entries, 400, 150, 600, nutrients()
                .sugar(20).starch(3).fiber(2)
                .vitA(5).vitB1(1).vitB2(1).vitB3(1).vitB6(2).vitB12(1)
                .vitC(5).vitD(3).vitE(2).vitK(1)
                .iron(3).calcium(3).zinc(2).phosphorus(2)
                .magnesium(1.5f).potassium(2)
                .selenium(0.5f).copper(0.3f).manganese(0.3f).sodium(1)
                .water(80).build(), Items.GOLDEN_APPLE);
        // Enchanted golden apple against golden apple: calories double (800 against 400),
        // digestion drops from 600 to 400 ticks, and most vitamins and minerals double. Sugar,
        // starch, fiber, sodium, volume and water stay the same.
        addFood(entries, 800, 150, 400, nutrients()
                .sugar(20).starch(3).fiber(2)
                .vitA(10).vitB1(2).vitB2(2).vitB3(2).vitB6(4).vitB12(2)
                .vitC(10).vitD(5).vitE(4).vitK(2)
                .iron(5).calcium(5).zinc(4).phosphorus(4)
                .magnesium(3).potassium(4)
                .selenium(1).copper(0.5f).manganese(0.5f).sodium(1)
                .water(80).build(), Items.ENCHANTED_GOLDEN_APPLE);
        // Golden carrot has more calories than a plain carrot (180 against 100) and more vitamin A
        // (8 against 6), but a lower volume of 120.
        addFood(entries, 180, 120, 1000, nutrients()
                .sugar(8).starch(5).fiber(3)
                .vitA(8).vitB6(0.5f).vitC(2).vitK(0.5f)
                .iron(0.5f).calcium(1).potassium(2)
                .water(60).build(), Items.GOLDEN_CARROT);

        // Stews & Soups — multi-nutrient meals, more filling
        addFood(entries, 350, 400, 2400, nutrients()
                .protein(28).satFat(3).fat(7).sugar(2).starch(10).fiber(3)
                .vitA(2).vitB1(0.5f).vitB2(0.5f).vitB3(3).vitB6(2).vitB12(2)
                .vitC(2).iron(2.5f).sodium(3)
                .zinc(3).phosphorus(3).potassium(3)
                .magnesium(1).selenium(0.3f)
                .water(200).build(), Items.RABBIT_STEW);
        // Mushroom stew's vitamin D of 5 matches the enchanted golden apple and is the highest
        // value in the clean, non-golden foods.
        addFood(entries, 200, 300, 1400, nutrients()
                .protein(5).satFat(1).fat(2).sugar(1).starch(10).fiber(4)
                .vitB2(1).vitB3(2).vitD(5)
                .vitK(0.3f).iron(1).selenium(0.5f).copper(0.3f)
                .phosphorus(1.5f).potassium(2)
                .water(180).build(), Items.MUSHROOM_STEW);
        // Beetroot soup reuses beetroot's nutrient mix, with a larger volume of 300 and 180 water,
        // like the other bowls.
        addFood(entries, 180, 300, 1400, nutrients()
                .protein(3).sugar(8).starch(5).fiber(5)
                .vitB9(1).vitC(3).iron(2).sodium(2)
                .potassium(2).manganese(0.3f)
                .water(180).build(), Items.BEETROOT_SOUP);
        // Suspicious stew is the only stew with contamination (0.20) and reduced absorption (0.9).
        // Its map holds just starch, fiber and water.
        addFood(entries, 150, 300, 1200, nutrients()
                .starch(8).fiber(2)
                .water(170).build(), 0.20f, 0.9f, Items.SUSPICIOUS_STEW);

        // Cake — sugar and fat heavy
        addFood(entries, 180, 120, 1000, nutrients()
                .protein(3).satFat(4).fat(4).sugar(20).starch(15).fiber(1)
                .vitA(1).vitB2(0.5f).calcium(2).sodium(1.5f)
                .phosphorus(1).water(30).build(), Items.CAKE);
        // Dried kelp
        addFood(entries, 30, 20, 300, nutrients()
                .protein(2).starch(3).fiber(1)
                .vitA(1).vitC(1).vitK(0.5f).iron(3)
                .calcium(2).sodium(5)
                .magnesium(0.5f).manganese(0.1f)
                .water(5).build(), Items.DRIED_KELP);
        // Honey
        addFood(entries, 120, 250, 800, nutrients()
                .sugar(28)
                .vitB2(0.3f).vitB6(0.3f).vitC(1)
                .iron(0.5f).potassium(0.5f).manganese(0.1f)
                .water(100).build(), Items.HONEY_BOTTLE);
        // Potions
        addFood(entries, 0, 250, 200, nutrients()
                .water(250).build(), Items.POTION);

        // Milk Bucket — fat, calcium, vitamin D
        addFood(entries, 60, 300, 400, nutrients()
                .satFat(3).fat(2).sugar(4)
                .vitA(1).vitB2(1).vitB12(0.5f).vitD(1)
                .calcium(3).phosphorus(2).potassium(1.5f)
                .zinc(0.5f).water(400).build(), Items.MILK_BUCKET);

        // Ominous bottle — water only
        addFood(entries, 0, 100, 100, nutrients()
                .water(100).build(), Items.OMINOUS_BOTTLE);

        // Contaminated food
        addFood(entries, 80, 150, 1800, nutrients()
                .protein(8).satFat(2).fat(3)
                .iron(1).sodium(4).water(30).build(), 0.80f, 0.5f, Items.ROTTEN_FLESH);
        // Spider eye has high contamination (0.90) and the lowest absorption (0.3) after
        // pufferfish's 0.2.
        addFood(entries, 30, 50, 800, nutrients()
                .protein(2).vitA(0.5f).water(20).build(), 0.90f, 0.3f, Items.SPIDER_EYE);
        // Poisonous potato keeps only a little starch and water, with contamination 0.70 and
        // absorption 0.5. Raw potato has 12 starch and no contamination.
        addFood(entries, 20, 30, 600, nutrients()
                .starch(3).water(15).build(), 0.70f, 0.5f, Items.POISONOUS_POTATO);

        // Pufferfish — fully contaminated, poorly absorbed
        addFood(entries, 50, 80, 1000, nutrients()
                .protein(8).satFat(0.5f).fat(1.5f)
                .vitD(1).sodium(3).selenium(0.5f).water(40).build(), 1.0f, 0.2f, Items.PUFFERFISH);

        // Tropical fish
        addFood(entries, 60, 100, 1200, nutrients()
                .protein(10).fat(3)
                .vitD(2).vitB12(1).selenium(0.3f).water(50).build(), 0.30f, 0.8f, Items.TROPICAL_FISH);
    }
}
