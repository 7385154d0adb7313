package com.fenrolor.leklai.system.nutrition;

import net.minecraft.world.entity.player.Player;

/**
 * Represents a threshold effect in the nutrition system.
 *
 * @param id Unique identifier for this threshold effect
 * @param descriptionKey Translation key for the effect description
 * @param action The action to perform when the threshold is reached
 */
public record ThresholdEffect(
        String id,
        String descriptionKey,
        EffectAction action
) {
    /**
     * Apply this threshold effect to a player.
     */
    public void apply(Player player) {
        // The record does not check for null, so a null action throws NullPointerException here
        // and in remove.
        action.apply(player);
    }

    /**
     * Remove this threshold effect from a player.
     */
    public void remove(Player player) {
        action.remove(player);
    }
}
