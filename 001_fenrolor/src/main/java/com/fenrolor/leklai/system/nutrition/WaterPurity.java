package com.fenrolor.leklai.system.nutrition;

import com.fenrolor.leklai.common.init.ModDataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.material.FluidState;

/**
 * Water purity levels affecting hydration and contamination risk.
 * <p>
 * Level 0: STAGNANT - Swamp water (90% hydration penalty, 70% contamination risk)
 * Level 1: DIRTY - Badlands/jungle/ocean/hot biomes (80% penalty, 45% risk)
 * Level 2: MURKY - Temperate biomes (60% penalty, 20% risk)
 * Level 3: SETTLED - Forest/river/taiga (40% penalty, 8% risk)
 * Level 4: CLEAN - Mountain/frozen biomes (20% penalty, 2% risk)
 * Level 5: PURIFIED - Player-treated only (0% penalty, 0% risk)
 */
public enum WaterPurity {
    /**
     * Each level equals the constant's position. fromLevel maps levels explicitly, so reordering
     * the constants would not change it.
     */
    STAGNANT(0, "stagnant"),
    DIRTY(1, "dirty"),
    MURKY(2, "murky"),
    SETTLED(3, "settled"),
    CLEAN(4, "clean"),
    PURIFIED(5, "purified");

    public static final int MIN_LEVEL = 0;
    public static final int MAX_LEVEL = 5;
    /**
     * calculateFromEnvironment clamps to this value, so only setOnStack can store PURIFIED.
     */
    public static final int MAX_NATURAL_LEVEL = 4; // Levels 0-4 are natural, 5 is player-treated

    private final int level;
    private final String name;

    WaterPurity(int level, String name) {
        this.level = level;
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    /**
     * Get water purity from level integer.
     */
    public static WaterPurity fromLevel(int level) {
        return switch (level) {
            case 0 -> STAGNANT;
            case 1 -> DIRTY;
            case 2 -> MURKY;
            case 3 -> SETTLED;
            case 4 -> CLEAN;
            case 5 -> PURIFIED;
            // Out-of-range values clamp to the nearest end. For example, -1 (the "no data" value
            // from getFromStack) becomes STAGNANT and 9 becomes PURIFIED.
            default -> level < 0 ? STAGNANT : PURIFIED;
        };
    }

    /**
     * Calculate water purity level from environmental factors.
     * Uses biome type, water source type, altitude and rain.
     *
     * @param level The level the water is in
     * @param waterPos The position of the water block
     * @return Purity level 0-4 (PURIFIED requires player action)
     */
    public static int calculateFromEnvironment(Level level, BlockPos waterPos) {
        Holder<Biome> biomeHolder = level.getBiome(waterPos);
        int purity = getBasePurityForBiome(biomeHolder);

        FluidState fluid = level.getFluidState(waterPos);

        // An empty fluid state skips this penalty, so a position without fluid is judged only by
        // biome, altitude and rain.
        if (!fluid.isEmpty() && !fluid.isSource()) {
            // Flowing water is worse than still water
            purity -= 1;
        }

        // Altitude affects purity
        if (waterPos.getY() > 100) {
            purity += 1; // High altitude = cleaner
        }
        if (waterPos.getY() < 40) {
            purity -= 1; // Deep underground = worse
        }

        // Rain reduces purity
        if (level.isRaining() && level.canSeeSky(waterPos)) {
            purity -= 1;
        }

        // The upper clamp is 4, not MAX_LEVEL. A mountain at Y 120 would score 5 and is held at 4.
        return Math.max(0, Math.min(4, purity));
    }

    /**
     * Get base purity level for a biome.
     */
    private static int getBasePurityForBiome(Holder<Biome> biome) {
        // Swamps = lowest purity
        if (biome.is(Biomes.SWAMP) || biome.is(Biomes.MANGROVE_SWAMP)) {
            return 0;
        }

        // Badlands = low purity
        if (biome.is(BiomeTags.IS_BADLANDS)) {
            return 1;
        }

        // Jungle = low purity
        if (biome.is(BiomeTags.IS_JUNGLE)) {
            return 1;
        }

        // Ocean = low purity
        if ((biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_DEEP_OCEAN)) &&
            !biome.is(Biomes.FROZEN_OCEAN) && !biome.is(Biomes.DEEP_FROZEN_OCEAN)) {
            return 1;
        }

        // River = medium-high purity
        if (biome.is(BiomeTags.IS_RIVER) && !biome.is(Biomes.FROZEN_RIVER)) {
            return 3;
        }

        // Forest = medium-high purity
        if (biome.is(BiomeTags.IS_FOREST)) {
            return 3;
        }

        // Taiga = medium-high purity
        if (biome.is(BiomeTags.IS_TAIGA)) {
            return 3;
        }

        // Mountains = highest natural purity
        if (biome.is(BiomeTags.IS_MOUNTAIN)) {
            return 4;
        }

        // Frozen biomes = highest natural purity
        if (biome.is(Biomes.FROZEN_RIVER) || biome.is(Biomes.FROZEN_OCEAN) ||
            biome.is(Biomes.DEEP_FROZEN_OCEAN) || biome.is(Biomes.ICE_SPIKES) ||
            biome.is(Biomes.SNOWY_PLAINS) || biome.is(Biomes.SNOWY_SLOPES) ||
            biome.is(Biomes.FROZEN_PEAKS) || biome.is(Biomes.GROVE)) {
            return 4;
        }

        // Mushroom fields = highest natural purity
        if (biome.is(Biomes.MUSHROOM_FIELDS)) {
            return 4;
        }

        // Default: purity based on temperature
        float temp = biome.value().getBaseTemperature();
        if (temp >= 1.5f) return 1; // Hot = dirty
        if (temp <= 0.0f) return 3; // Cold = clean
        return 2; // Temperate = moderate
    }

    /**
     * Get hydration gain multiplier for this purity level.
     */
    public static float getHydrationMultiplier(int purityLevel) {
        // Levels outside 0-5, including -1, get the full multiplier.
        return switch (purityLevel) {
            case 0 -> 0.10f;  // Stagnant: 10% hydration
            case 1 -> 0.20f;  // Dirty: 20%
            case 2 -> 0.40f;  // Murky: 40%
            case 3 -> 0.60f;  // Settled: 60%
            case 4 -> 0.80f;  // Clean: 80%
            case 5 -> 1.00f;  // Purified: 100%
            default -> 1.00f;
        };
    }

    /**
     * Get contamination chance when drinking this purity.
     */
    public static float getContaminationChance(int purityLevel) {
        return switch (purityLevel) {
            case 0 -> 0.70f;  // Stagnant: 70% chance
            case 1 -> 0.45f;  // Dirty: 45%
            case 2 -> 0.20f;  // Murky: 20%
            case 3 -> 0.08f;  // Settled: 8%
            case 4 -> 0.02f;  // Clean: 2%
            case 5 -> 0.00f;  // Purified: 0%
            default -> 0.00f;
        };
    }

    /**
     * Get mineral gain multiplier for this purity level.
     * Lower purity = more dissolved minerals.
     */
    public static float getMineralMultiplier(int purityLevel) {
        // This scale runs opposite to hydration: the lower the purity, the more minerals. Levels
        // outside 0-5 give none.
        return switch (purityLevel) {
            case 0 -> 1.00f;  // Stagnant: full mineral dose
            case 1 -> 0.80f;  // Dirty
            case 2 -> 0.50f;  // Murky
            case 3 -> 0.30f;  // Settled
            case 4 -> 0.10f;  // Clean: almost no minerals
            case 5 -> 0.00f;  // Purified: no minerals
            default -> 0.00f;
        };
    }

    /**
     * Get purity from ItemStack.
     */
    public static int getFromStack(ItemStack stack) {
        Integer purity = stack.get(ModDataComponents.WATER_PURITY);
        // Passed to the multiplier methods, -1 takes their default branches, but passed to
        // fromLevel it yields STAGNANT. hasPurity tells the cases apart.
        return purity != null ? purity : -1; // -1 = no purity data
    }

    /**
     * Set purity on ItemStack.
     */
    public static void setOnStack(ItemStack stack, int purityLevel) {
        // This clamps to 0-5, so PURIFIED can be stored here, and for example 7 is stored as 5.
        stack.set(ModDataComponents.WATER_PURITY, Math.max(0, Math.min(MAX_LEVEL, purityLevel)));
    }

    /**
     * Check if stack has water purity data.
     */
    public static boolean hasPurity(ItemStack stack) {
        return stack.has(ModDataComponents.WATER_PURITY);
    }
}
