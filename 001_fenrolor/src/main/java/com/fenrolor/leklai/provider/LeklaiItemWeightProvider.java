/*
 * Generates per-item weight values into a dynamic registry at data-generation time. configure
 * hands the entry collector to generateWeights, which calls addWeight once per group with a float
 * weight and one or more vanilla items. addWeight turns each item's registry id into an
 * ItemWeighData key and adds an ItemWeighData holding that weight. Values cover armor, tools,
 * weapons, storage blocks, ingots, raw materials, ores, fuels, gems and building blocks. They
 * range from 0.5 for coal and charcoal to 550 for the heavy core.
 */
package com.fenrolor.leklai.provider;

import com.fenrolor.leklai.common.component.item.ItemWeighData;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricDynamicRegistryProvider;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

public class LeklaiItemWeightProvider extends FabricDynamicRegistryProvider {
    public LeklaiItemWeightProvider(FabricPackOutput dataOutput, CompletableFuture<HolderLookup.Provider> registriesFuture) {
        super(dataOutput, registriesFuture);
    }

    @Override
    protected void configure(HolderLookup.@NonNull Provider registries, @NonNull Entries entries) {
        // The registries lookup is not consulted; all entries come from the fixed item list in
        // generateWeights.
        generateWeights(entries);
    }

    @NotNull
    @Override
    public String getName() {
        // The data generator identifies and logs the provider by this name, so it has to differ
        // from other providers' names.
        return "leklai Item Weight Data";
    }
    /**
     * Varargs let one weight cover a whole group, as with the sixteen glazed terracotta colours;
     * called with no items, the loop adds nothing.
     */
    private void addWeight(Entries entries, float weight, Item... items) {
        for (Item item : items) {
            // The entry's key comes from the item's id in the built-in item registry, passed
            // through ItemWeighData.key, so two calls for the same item produce the same key.
            var key = ItemWeighData.key(BuiltInRegistries.ITEM.getKey(item));
            entries.add(key, new ItemWeighData(weight));
        }
    }
    /**
     * Values follow patterns across groups: within each armor material, chest > legs > helmet >
     * boots (netherite 360, 260, 170, 110). Gold armor also outweighs diamond and iron
     * (chestplates 280, 225, 130).
     */
    private void generateWeights(Entries entries) {
        // ===== ARMOR =====
        // Netherite
        addWeight(entries, 360.0F, Items.NETHERITE_CHESTPLATE);
        addWeight(entries, 260.0F, Items.NETHERITE_LEGGINGS);
        addWeight(entries, 170.0F, Items.NETHERITE_HELMET);
        addWeight(entries, 110.0F, Items.NETHERITE_BOOTS);

        // Diamond
        addWeight(entries, 225.0F, Items.DIAMOND_CHESTPLATE);
        addWeight(entries, 165.0F, Items.DIAMOND_LEGGINGS);
        addWeight(entries, 105.0F, Items.DIAMOND_HELMET);
        addWeight(entries, 65.0F, Items.DIAMOND_BOOTS);

        // Iron
        addWeight(entries, 130.0F, Items.IRON_CHESTPLATE);
        addWeight(entries, 95.0F, Items.IRON_LEGGINGS);
        addWeight(entries, 60.0F, Items.IRON_HELMET);
        addWeight(entries, 35.0F, Items.IRON_BOOTS);

        // Gold
        addWeight(entries, 280.0F, Items.GOLDEN_CHESTPLATE);
        addWeight(entries, 205.0F, Items.GOLDEN_LEGGINGS);
        addWeight(entries, 130.0F, Items.GOLDEN_HELMET);
        addWeight(entries, 85.0F, Items.GOLDEN_BOOTS);

        // Chainmail
        addWeight(entries, 75.0F, Items.CHAINMAIL_CHESTPLATE);
        addWeight(entries, 55.0F, Items.CHAINMAIL_LEGGINGS);
        addWeight(entries, 33.0F, Items.CHAINMAIL_HELMET);
        addWeight(entries, 17.0F, Items.CHAINMAIL_BOOTS);

        // Leather
        addWeight(entries, 25.0F, Items.LEATHER_CHESTPLATE);
        addWeight(entries, 18.0F, Items.LEATHER_LEGGINGS);
        addWeight(entries, 11.0F, Items.LEATHER_HELMET);
        addWeight(entries, 6.0F, Items.LEATHER_BOOTS);

        // ===== WEAPONS =====
        // Swords
        addWeight(entries, 200.0F, Items.NETHERITE_SWORD);
        addWeight(entries, 130.0F, Items.DIAMOND_SWORD);
        addWeight(entries, 70.0F, Items.IRON_SWORD);
        addWeight(entries, 55.0F, Items.GOLDEN_SWORD);
        addWeight(entries, 30.0F, Items.STONE_SWORD);
        addWeight(entries, 10.0F, Items.WOODEN_SWORD);

        // Pickaxes
        addWeight(entries, 175.0F, Items.NETHERITE_PICKAXE);
        addWeight(entries, 110.0F, Items.DIAMOND_PICKAXE);
        addWeight(entries, 60.0F, Items.IRON_PICKAXE);
        addWeight(entries, 45.0F, Items.GOLDEN_PICKAXE);
        addWeight(entries, 25.0F, Items.STONE_PICKAXE);
        addWeight(entries, 8.0F, Items.WOODEN_PICKAXE);

        // Axes
        addWeight(entries, 190.0F, Items.NETHERITE_AXE);
        addWeight(entries, 120.0F, Items.DIAMOND_AXE);
        addWeight(entries, 65.0F, Items.IRON_AXE);
        addWeight(entries, 50.0F, Items.GOLDEN_AXE);
        addWeight(entries, 28.0F, Items.STONE_AXE);
        addWeight(entries, 10.0F, Items.WOODEN_AXE);

        // Shovels
        addWeight(entries, 140.0F, Items.NETHERITE_SHOVEL);
        addWeight(entries, 88.0F, Items.DIAMOND_SHOVEL);
        addWeight(entries, 48.0F, Items.IRON_SHOVEL);
        addWeight(entries, 36.0F, Items.GOLDEN_SHOVEL);
        addWeight(entries, 18.0F, Items.STONE_SHOVEL);
        addWeight(entries, 5.0F, Items.WOODEN_SHOVEL);

        // Hoes
        addWeight(entries, 110.0F, Items.NETHERITE_HOE);
        addWeight(entries, 68.0F, Items.DIAMOND_HOE);
        addWeight(entries, 36.0F, Items.IRON_HOE);
        addWeight(entries, 26.0F, Items.GOLDEN_HOE);
        addWeight(entries, 14.0F, Items.STONE_HOE);
        addWeight(entries, 3.0F, Items.WOODEN_HOE);

        // Weapons
        addWeight(entries, 90.0F, Items.CROSSBOW);
        addWeight(entries, 25.0F, Items.BOW);
        addWeight(entries, 80.0F, Items.TRIDENT);
        addWeight(entries, 500.0F, Items.MACE);
        addWeight(entries, 45.0F, Items.SHIELD);

        // ===== UTILITY ITEMS =====
        addWeight(entries, 400.0F, Items.ANVIL);
        addWeight(entries, 400.0F, Items.CHIPPED_ANVIL);
        addWeight(entries, 400.0F, Items.DAMAGED_ANVIL);
        addWeight(entries, 30.0F, Items.TOTEM_OF_UNDYING);
        addWeight(entries, 550.0F, Items.HEAVY_CORE);

        // ===== BLOCK MATERIALS =====
        addWeight(entries, 110.0F, Items.IRON_BLOCK);
        addWeight(entries, 145.0F, Items.GOLD_BLOCK);
        addWeight(entries, 88.0F, Items.DIAMOND_BLOCK);
        addWeight(entries, 70.0F, Items.COPPER_BLOCK);
        addWeight(entries, 210.0F, Items.NETHERITE_BLOCK);

        // ===== INGOTS/MATERIALS =====
        addWeight(entries, 12.0F, Items.IRON_INGOT);
        addWeight(entries, 16.0F, Items.GOLD_INGOT);
        addWeight(entries, 10.0F, Items.DIAMOND);
        addWeight(entries, 8.0F, Items.COPPER_INGOT);
        addWeight(entries, 24.0F, Items.NETHERITE_INGOT);
        addWeight(entries, 1.5F, Items.IRON_NUGGET);
        addWeight(entries, 2.0F, Items.GOLD_NUGGET);

        // ===== RAW MATERIALS =====
        addWeight(entries, 12.0F, Items.RAW_IRON);
        addWeight(entries, 16.0F, Items.RAW_GOLD);
        addWeight(entries, 8.0F, Items.RAW_COPPER);
        addWeight(entries, 30.0F, Items.ANCIENT_DEBRIS);
        addWeight(entries, 6.0F, Items.NETHERITE_SCRAP);

        // ===== ORE BLOCKS =====
        addWeight(entries, 16.0F, Items.IRON_ORE);
        addWeight(entries, 16.0F, Items.DEEPSLATE_IRON_ORE);
        addWeight(entries, 20.0F, Items.GOLD_ORE);
        addWeight(entries, 20.0F, Items.DEEPSLATE_GOLD_ORE);
        addWeight(entries, 22.0F, Items.NETHER_GOLD_ORE);
        addWeight(entries, 14.0F, Items.COPPER_ORE);
        addWeight(entries, 14.0F, Items.DEEPSLATE_COPPER_ORE);
        addWeight(entries, 13.0F, Items.DIAMOND_ORE);
        addWeight(entries, 13.0F, Items.DEEPSLATE_DIAMOND_ORE);

        // ===== FUEL/COMMON ITEMS =====
        addWeight(entries, 0.5F, Items.COAL);
        addWeight(entries, 4.5F, Items.COAL_BLOCK);
        addWeight(entries, 3.0F, Items.COAL_ORE);
        addWeight(entries, 3.0F, Items.DEEPSLATE_COAL_ORE);
        addWeight(entries, 0.5F, Items.CHARCOAL);

        // ===== RARE FINDS =====
        addWeight(entries, 6.0F, Items.EMERALD);
        addWeight(entries, 54.0F, Items.EMERALD_BLOCK);
        addWeight(entries, 9.0F, Items.EMERALD_ORE);
        addWeight(entries, 9.0F, Items.DEEPSLATE_EMERALD_ORE);
        addWeight(entries, 2.5F, Items.LAPIS_LAZULI);
        addWeight(entries, 22.0F, Items.LAPIS_BLOCK);
        addWeight(entries, 6.0F, Items.LAPIS_ORE);
        addWeight(entries, 6.0F, Items.DEEPSLATE_LAPIS_ORE);
        addWeight(entries, 1.5F, Items.REDSTONE);
        addWeight(entries, 13.5F, Items.REDSTONE_BLOCK);
        addWeight(entries, 5.0F, Items.REDSTONE_ORE);
        addWeight(entries, 5.0F, Items.DEEPSLATE_REDSTONE_ORE);
        addWeight(entries, 3.0F, Items.QUARTZ);
        addWeight(entries, 27.0F, Items.QUARTZ_BLOCK);
        addWeight(entries, 8.0F, Items.NETHER_QUARTZ_ORE);

        // ===== COMMON BUILDING MATERIALS (low weight) =====
        addWeight(entries, 6.0F, Items.BRICK);
        addWeight(entries, 54.0F, Items.BRICKS);
        addWeight(entries, 9.0F, Items.NETHER_BRICK);
        addWeight(entries, 81.0F, Items.NETHER_BRICKS);
        addWeight(entries, 18.0F, Items.GLASS);
        // Plain terracotta at 12 matches every glazed colour below.
        addWeight(entries, 12.0F, Items.TERRACOTTA);
        addWeight(entries, 15.0F, Items.BLAZE_ROD);

        // ===== GLAZED TERRACOTTA (decorative, medium weight) =====
        addWeight(entries, 12.0F,
                Items.WHITE_GLAZED_TERRACOTTA, Items.ORANGE_GLAZED_TERRACOTTA,
                Items.MAGENTA_GLAZED_TERRACOTTA, Items.LIGHT_BLUE_GLAZED_TERRACOTTA,
                Items.YELLOW_GLAZED_TERRACOTTA, Items.LIME_GLAZED_TERRACOTTA,
                Items.PINK_GLAZED_TERRACOTTA, Items.GRAY_GLAZED_TERRACOTTA,
                Items.LIGHT_GRAY_GLAZED_TERRACOTTA, Items.CYAN_GLAZED_TERRACOTTA,
                Items.PURPLE_GLAZED_TERRACOTTA, Items.BLUE_GLAZED_TERRACOTTA,
                Items.BROWN_GLAZED_TERRACOTTA, Items.GREEN_GLAZED_TERRACOTTA,
                Items.RED_GLAZED_TERRACOTTA, Items.BLACK_GLAZED_TERRACOTTA
        );
    }
}
