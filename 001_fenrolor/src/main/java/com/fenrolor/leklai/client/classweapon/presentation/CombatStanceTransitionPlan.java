/*
 * Pairs an optional animation identifier with a handoff delay in ticks; empty() gives neither.
 */
package com.fenrolor.leklai.client.classweapon.presentation;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public record CombatStanceTransitionPlan(@Nullable Identifier animationId, int handoffDelayTicks) {
    public static CombatStanceTransitionPlan empty() {
        return new CombatStanceTransitionPlan(null, 0);
    }
}
