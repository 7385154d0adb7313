package com.fenrolor.leklai.system.nutrition;

import com.fenrolor.leklai.common.init.ModStatusEffects;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;

/**
 * Utility class for applying nutrition state effects to players.
 * Handles MobEffect application for hunger tiers, dehydration, glycogen depletion, overfed.
 * All methods are stateless.
 */
public final class NutritionEffects {

    // Effect duration: 30 seconds (600 ticks)
    private static final int EFFECT_DURATION = 600;

    private NutritionEffects() {}

    // ========================================================================
    // Energy Tier Calculation
    // Four tiers from FULL to FAMISHED.
    // ========================================================================

    /**
     * Energy tier levels for progressive hunger effects.
     */
    public static int calculateEnergyTier(double energy, double maxEnergy) {
        // A zero or negative maximum returns tier 0 (FULL) instead of dividing by zero, so
        // applyEnergyTier clears all hunger effects for it.
        if (maxEnergy <= 0) return 0;
        double pct = energy / maxEnergy;

        // Bounds are inclusive at the top. For example, 25 of 100 gives 0.25, which is HUNGRY, and
        // exactly 10 of 100 is still HUNGRY. Any positive amount below 10% is STARVING, and only
        // zero or negative energy reaches FAMISHED.
        if (pct >= 0.30) return 0;   // FULL
        if (pct >= 0.10) return 1;   // HUNGRY
        if (pct > 0) return 2;       // STARVING
        return 3;                     // FAMISHED
    }

    /**
     * Apply or remove energy-tier MobEffects based on the player's current energy tier.
     */
    public static void applyEnergyTier(Player player, int tier) {
        // Remove all energy-tier effects first, then apply the active one
        player.removeEffect(ModStatusEffects.HUNGRY);
        // Clearing all three tiers before adding one keeps at most one hunger effect active. Tier
        // 0 or any unknown tier leaves the player with none.
        player.removeEffect(ModStatusEffects.STARVING);
        player.removeEffect(ModStatusEffects.FAMISHED);

        Holder<MobEffect> effect = switch (tier) {
            case 1 -> ModStatusEffects.HUNGRY;
            case 2 -> ModStatusEffects.STARVING;
            case 3 -> ModStatusEffects.FAMISHED;
            default -> null;
        };

        if (effect != null) {
            // The arguments are duration 600, amplifier 0, not ambient, no particles, and icon
            // shown. The effect lapses after 30 seconds unless this is called again with the same
            // tier.
            player.addEffect(new MobEffectInstance(effect, EFFECT_DURATION, 0, false, false, true));
        }
    }

    // ========================================================================
    // Hydration Tier Calculation
    // ========================================================================

    /**
     * Hydration tier levels.
     */
    public static int calculateHydrationTier(double hydration, double maxHydration) {
        // A zero or negative maximum counts as Normal, which avoids dividing by zero.
        if (maxHydration <= 0) return 0;
        double pct = hydration / maxHydration;

        // For example, 30 of 100 gives 0.30, which is Thirsty. Anything below 0.20, including zero
        // or negative hydration, is Dehydrated.
        if (pct >= 0.40) return 0;   // Normal
        if (pct >= 0.20) return 1;   // Thirsty
        return 2;                     // Dehydrated
    }

    /**
     * Apply or remove hydration-tier MobEffects.
     */
    public static void applyHydrationTier(Player player, int tier) {
        player.removeEffect(ModStatusEffects.THIRSTY);
        player.removeEffect(ModStatusEffects.DEHYDRATED);

        Holder<MobEffect> effect = switch (tier) {
            case 1 -> ModStatusEffects.THIRSTY;
            case 2 -> ModStatusEffects.DEHYDRATED;
            default -> null;
        };

        if (effect != null) {
            player.addEffect(new MobEffectInstance(effect, EFFECT_DURATION, 0, false, false, true));
        }
    }

    // ========================================================================
    // Glycogen State
    // Apply GLYCOGEN_DEPLETED when glycogen is empty.
    // ========================================================================

    /**
     * Apply or remove glycogen depletion effect.
     */
    public static void applyGlycogenState(Player player, boolean depleted) {
        if (depleted) {
            // This uses the same 600-tick duration as the tiers, so the effect expires unless this
            // is called again while still depleted.
            player.addEffect(new MobEffectInstance(ModStatusEffects.GLYCOGEN_DEPLETED, EFFECT_DURATION, 0, false, false, true));
        } else {
            player.removeEffect(ModStatusEffects.GLYCOGEN_DEPLETED);
        }
    }

    // ========================================================================
    // Overfed State
    // ========================================================================

    /**
     * Apply or remove overfed effect.
     */
    public static void applyOverfedState(Player player, boolean overfed) {
        if (overfed) {
            player.addEffect(new MobEffectInstance(ModStatusEffects.OVERFED, EFFECT_DURATION, 0, false, false, true));
        } else {
            player.removeEffect(ModStatusEffects.OVERFED);
        }
    }

    // ========================================================================
    // Remove All Nutrition Effects
    // ========================================================================

    /**
     * Remove all nutrition-related MobEffects from the player.
     */
    public static void removeAll(Player player) {
        // This must list every effect applied above, or the missing one would outlive a reset.
        player.removeEffect(ModStatusEffects.HUNGRY);
        player.removeEffect(ModStatusEffects.STARVING);
        player.removeEffect(ModStatusEffects.FAMISHED);
        player.removeEffect(ModStatusEffects.THIRSTY);
        player.removeEffect(ModStatusEffects.DEHYDRATED);
        player.removeEffect(ModStatusEffects.GLYCOGEN_DEPLETED);
        player.removeEffect(ModStatusEffects.OVERFED);
    }
}
