/*
 * Chooses and starts the draw or sheathe animation for a combat stance transition on the client.
 * The animation comes from the presentation profile of the player's class weapon and is checked
 * against the animations actually loaded. The delay ticks for the chosen animation come from
 * CombatStanceAnimationDataRegistry. When no usable animation is found, the stance component's
 * client-predicted draw or sheathe is applied at once.
 */
package com.fenrolor.leklai.client.classweapon.presentation;

import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.common.component.cca.CombatStanceTransition;
import com.fenrolor.leklai.common.component.cca.PlayerClassWeaponComponent;
import com.fenrolor.leklai.common.component.cca.PlayerStanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.zigythebird.playeranim.animation.PlayerAnimResources;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public final class CombatStanceAnimationBridge {
    private CombatStanceAnimationBridge() {
    }

    public static void startTransitionAnimation(Player player, CombatStanceTransition transition) {
        CombatStanceTransitionPlan plan = resolveTransitionPlan(player, transition);
        // A plan without an animation ID goes to the immediate finish, so the stance change still
        // happens on the client.
        if (plan.animationId() == null) {
            finishClientTransitionImmediately(player, transition);
            return;
        }

        AnimationManager.startStanceAnimation(player, plan.animationId());
    }

    /**
     * Returns the empty plan for inactive transitions and when no animation resolves; otherwise it
     * pairs the animation with its delay.
     */
    public static CombatStanceTransitionPlan resolveTransitionPlan(Player player, CombatStanceTransition transition) {
        if (!transition.isActive()) {
            return CombatStanceTransitionPlan.empty();
        }

        Identifier animationId = resolveTransitionAnimation(player, transition);
        if (animationId == null) {
            return CombatStanceTransitionPlan.empty();
        }

        int handoffDelayTicks = CombatStanceAnimationDataRegistry.INSTANCE.resolveTransitionDelayTicks(animationId, transition);
        return new CombatStanceTransitionPlan(animationId, handoffDelayTicks);
    }

    /**
     * For callers that need only the delay; it recomputes the whole plan on each call.
     */
    public static int resolveTransitionDelayTicks(Player player, CombatStanceTransition transition) {
        return resolveTransitionPlan(player, transition).handoffDelayTicks();
    }

    /**
     * Returns null without a class weapon component or weapon, and for transitions other than
     * DRAWING and SHEATHING. The default profile's animation is the second choice, so a style
     * naming an animation that is not loaded still plays the default one.
     */
    private static @Nullable Identifier resolveTransitionAnimation(Player player, CombatStanceTransition transition) {
        PlayerClassWeaponComponent component = LeklaiEntityComponents.PLAYER_CLASS_WEAPON.getNullable(player);
        if (component == null || !component.hasWeapon()) {
            return null;
        }

        ItemStack weaponStack = component.getWeapon();
        ClassWeaponPresentationProfile profile = ClassWeaponPresentationResolver.resolve(weaponStack);
        if (transition == CombatStanceTransition.DRAWING) {
            return resolveAnimationOrFallback(profile.drawAnimation(), ClassWeaponPresentationRegistry.getDefaultProfile().drawAnimation());
        }

        if (transition == CombatStanceTransition.SHEATHING) {
            return resolveAnimationOrFallback(profile.sheathAnimation(), ClassWeaponPresentationRegistry.getDefaultProfile().sheathAnimation());
        }

        return null;
    }

    /**
     * A missing stance component leaves nothing to apply; other transition values are ignored.
     */
    private static void finishClientTransitionImmediately(Player player, CombatStanceTransition transition) {
        PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.getNullable(player);
        if (stance == null) {
            return;
        }

        if (transition == CombatStanceTransition.DRAWING) {
            stance.applyClientPredictedCombatDraw();
        } else if (transition == CombatStanceTransition.SHEATHING) {
            stance.applyClientPredictedCombatSheathe();
        }
    }

    /**
     * Returns the first of the two IDs the animation library has loaded, or null if neither is.
     */
    private static @Nullable Identifier resolveAnimationOrFallback(Identifier animationId, Identifier fallbackAnimation) {
        if (PlayerAnimResources.getAnimation(animationId) != null) {
            return animationId;
        }
        if (PlayerAnimResources.getAnimation(fallbackAnimation) != null) {
            return fallbackAnimation;
        }
        return null;
    }
}
