/*
 * Grades water on a six-step purity scale, derives a natural grade from the biome, fluid state,
 * height and weather at a position, and stores or reads that grade as an integer component on an
 * item stack. The per-grade tables for hydration, contamination and minerals take the same
 * integer, so a value from getFromStack can be passed straight to them.
 */
package com.fenrolor.leklai.system.nutrition;

import com.fenrolor.leklai.common.init.ModDataComponents;

import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_2338;
import net.minecraft.class_3610;
import net.minecraft.class_6880;
import net.minecraft.class_6908;

public enum WaterPurity {
	STAGNANT(0, "stagnant"), DIRTY(1, "dirty"), MURKY(2, "murky"), SETTLED(3, "settled"), CLEAN(4, "clean"),
	PURIFIED(5, "purified");

	public static final int MIN_LEVEL = 0;
	public static final int MAX_LEVEL = 5;
	/**
	 * The environment calculation clamps its result to 4, so it never yields PURIFIED.
	 */
	public static final int MAX_NATURAL_LEVEL = 4;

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
	 * Out-of-range input clamps instead of failing: -3 gives STAGNANT and 9 gives PURIFIED.
	 */
	public static WaterPurity fromLevel(int level) {
		return switch (level) {
		case 0 -> STAGNANT;
		case 1 -> DIRTY;
		case 2 -> MURKY;
		case 3 -> SETTLED;
		case 4 -> CLEAN;
		case 5 -> PURIFIED;
		default -> level < 0 ? STAGNANT : PURIFIED;
		};
	}

	/**
	 * Starts from the biome grade and adjusts in whole steps; for example a base of 3 at height
	 * 120 becomes 4, then rain on an exposed position brings it back to 3.
	 */
	public static int calculateFromEnvironment(class_1937 level, class_2338 waterPos) {
		class_6880<class_1959> biomeHolder = level.method_23753(waterPos);
		int purity = getBasePurityForBiome(biomeHolder);

		class_3610 fluid = level.method_8316(waterPos);
		if (!fluid.method_15769() && !fluid.method_15771()) {
			purity -= 1;
		}

		// High altitude water is cleaner, deep water is dirtier
		if (waterPos.method_10264() > 100) {
			purity += 1;
		}
		// Heights from 40 to 100 inclusive leave the grade unchanged.
		if (waterPos.method_10264() < 40) {
			purity -= 1;
		}

		// Rain on exposed water lowers purity
		if (level.method_8419() && level.method_8311(waterPos)) {
			purity -= 1;
		}

		// A base of 4 above height 100 stays 4, and a base of 0 below 40 in rain ends at 0 rather
		// than -2.
		return Math.max(0, Math.min(4, purity));
	}

	/**
	 * Checks run in order and the first match wins, so the exclusions below send certain biomes
	 * that also carry a low-grade tag on to the later checks that return 4.
	 */
	private static int getBasePurityForBiome(class_6880<class_1959> biome) {
		if (biome.method_40225(class_1972.field_9471) || biome.method_40225(class_1972.field_38748)) {
			return 0;
		}

		if (biome.method_40220(class_6908.field_36513)) {
			return 1;
		}
		if (biome.method_40220(class_6908.field_36516)) {
			return 1;
		}
		if ((biome.method_40220(class_6908.field_36509) || biome.method_40220(class_6908.field_36508))
				&& !biome.method_40225(class_1972.field_9435) && !biome.method_40225(class_1972.field_9418)) {
			return 1;
		}

		if (biome.method_40220(class_6908.field_36511) && !biome.method_40225(class_1972.field_9463)) {
			return 3;
		}
		if (biome.method_40220(class_6908.field_36517)) {
			return 3;
		}
		if (biome.method_40220(class_6908.field_36515)) {
			return 3;
		}

		if (biome.method_40220(class_6908.field_36512)) {
			return 4;
		}
		if (biome.method_40225(class_1972.field_9463) || biome.method_40225(class_1972.field_9435)
				|| biome.method_40225(class_1972.field_9418) || biome.method_40225(class_1972.field_9453)
				|| biome.method_40225(class_1972.field_35117) || biome.method_40225(class_1972.field_34472)
				|| biome.method_40225(class_1972.field_35115) || biome.method_40225(class_1972.field_34471)) {
			return 4;
		}

		if (biome.method_40225(class_1972.field_9462)) {
			return 4;
		}

		// Fall back to the biome temperature
		float temperature = biome.comp_349().method_8712();
		if (temperature >= 1.5f)
			return 1;
		if (temperature <= 0.0f)
			return 3;

		return 2;
	}

	/**
	 * Unknown levels, including the -1 that getFromStack returns for unmarked stacks, give full
	 * hydration here and zero in the contamination and mineral tables below.
	 */
	public static float getHydrationMultiplier(int purityLevel) {
		return switch (purityLevel) {
		case 0 -> 0.1f;
		case 1 -> 0.2f;
		case 2 -> 0.4f;
		case 3 -> 0.6f;
		case 4 -> 0.8f;
		case 5 -> 1.0f;
		default -> 1.0f;
		};
	}

	public static float getContaminationChance(int purityLevel) {
		return switch (purityLevel) {
		case 0 -> 0.70f;
		case 1 -> 0.45f;
		case 2 -> 0.20f;
		case 3 -> 0.08f;
		case 4 -> 0.02f;
		case 5 -> 0.0f;
		default -> 0.0f;
		};
	}

	public static float getMineralMultiplier(int purityLevel) {
		return switch (purityLevel) {
		case 0 -> 1.0f;
		case 1 -> 0.80f;
		case 2 -> 0.50f;
		case 3 -> 0.30f;
		case 4 -> 0.10f;
		case 5 -> 0.0f;
		default -> 0.0f;
		};
	}

	public static int getFromStack(class_1799 stack) {
		Integer purity = stack.method_58694(ModDataComponents.WATER_PURITY);
		// Returns -1 when the stack carries no purity component.
		return purity != null ? purity : -1;
	}

	public static void setOnStack(class_1799 stack, int purityLevel) {
		// Stored values are clamped to 0..5, so 7 is saved as 5.
		stack.method_57379(ModDataComponents.WATER_PURITY, Math.max(0, Math.min(5, purityLevel)));
	}

	public static boolean hasPurity(class_1799 stack) {
		return stack.method_57826(ModDataComponents.WATER_PURITY);
	}
}
