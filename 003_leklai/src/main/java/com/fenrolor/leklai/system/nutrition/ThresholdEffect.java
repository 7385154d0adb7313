/*
 * A named, described effect that hands apply and remove straight to its action.
 */
package com.fenrolor.leklai.system.nutrition;

import net.minecraft.class_1657;

public record ThresholdEffect(String id, String descriptionKey, EffectAction action) {
	public void apply(class_1657 player) {
		action.apply(player);
	}

	public void remove(class_1657 player) {
		action.remove(player);
	}
}
