/*
 * Handles sneak right-clicks on blocks on the server and, when the player is looking at water,
 * records a drink in their nutrition component. interact runs a chain of guards first, then a
 * raycast that includes fluids, then works out a purity value and reports it to
 * PlayerNutritionComponent.onDrinkWaterSource before giving sound and arm-swing feedback. register
 * hooks the shared INSTANCE into UseBlockCallback.EVENT; calling it again would add the same
 * listener a second time.
 */
package com.fenrolor.leklai.common.event.player;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.component.cca.PlayerNutritionComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.nutrition.WaterPurity;

import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Lets a player drink straight from a water source.
 *
 * Conditions: sneak-use with an empty main hand, water within block interaction range, while the
 * nutrition system and macronutrients are enabled. On success: passes the water purity to the
 * nutrition component, plays a drink sound and swings the main hand.
 */
public final class BareHandDrinkEvent implements UseBlockCallback {

    private static final BareHandDrinkEvent INSTANCE = new BareHandDrinkEvent();

    public static void register() {
        UseBlockCallback.EVENT.register(INSTANCE);
    }

    @Override
    public InteractionResult interact(Player player, Level level, InteractionHand hand, BlockHitResult hitResult) {
        // Every early exit returns PASS, so other listeners and normal block use still run; only a
        // successful drink returns SUCCESS, which ends handling of this click. The client always
        // passes.
        if (level.isClientSide()) return InteractionResult.PASS;
        if (!LeklaiServerConfig.getInstance().enableNutritionSystem) return InteractionResult.PASS;
        if (!LeklaiServerConfig.getInstance().enableMacronutrients) return InteractionResult.PASS;
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (!player.isShiftKeyDown()) return InteractionResult.PASS;
        if (!player.getMainHandItem().isEmpty()) return InteractionResult.PASS;

        // Raycast including fluids; use block interaction range so reach tracks player attributes.
        double reach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
        // The passed hitResult is the targeted block, which may lie past the water; this separate
        // clip with Fluid.ANY stops at the first fluid surface, while OUTLINE lets solid block
        // shapes still stop the ray.
        BlockHitResult fluidHit = level.clip(new ClipContext(
                player.getEyePosition(),
                player.getEyePosition().add(player.getViewVector(1f).scale(reach)),
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.ANY,
                player
        ));
        if (fluidHit.getType() == HitResult.Type.MISS) return InteractionResult.PASS;
        // A ray that stops on a solid block gives a non-water fluid state here, so the next check
        // exits.
        FluidState fluid = level.getFluidState(fluidHit.getBlockPos());
        if (!fluid.is(FluidTags.WATER)) return InteractionResult.PASS;

        PlayerNutritionComponent comp = LeklaiEntityComponents.PLAYER_NUTRITION.get(player);
        int purity;
        if (LeklaiServerConfig.getInstance().enableWaterPurity) {
            purity = WaterPurity.calculateFromEnvironment(level, fluidHit.getBlockPos());
            // ±1 jitter, clamped to 0-4
            int jitter = ThreadLocalRandom.current().nextInt(3) - 1;
            purity = Math.max(0, Math.min(4, purity + jitter));
        } else {
            // -1 is outside the 0-4 range above and marks a drink made with purity tracking turned
            // off.
            purity = -1;
        }
        comp.onDrinkWaterSource(purity);

        // feedback
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GENERIC_DRINK, SoundSource.PLAYERS, 0.5f, 1.0f);
        player.swing(InteractionHand.MAIN_HAND, true);
        return InteractionResult.SUCCESS;
    }
}
