/*
 * Sends keyframe instructions from the local player's animation to the server, tagged with the
 * channel whose controller produced them. dispatch first finds the channel by matching the
 * controller against the player's active skill or stance controller. With no match nothing is sent
 * and false is returned. For the stance channel, draw and sheathe are applied to the local stance
 * component as a prediction before sending, and the server router later finishes the same
 * instructions on receipt.
 */
package com.fenrolor.leklai.system.animation.sync.client;

import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.common.component.cca.PlayerStanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.network.server.AnimationInstructionPayloadC2S;
import com.fenrolor.leklai.system.animation.sync.AnimationInstructionParser;
import com.fenrolor.leklai.system.animation.sync.AnimationSyncChannel;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranimcore.animation.AnimationController;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.player.AbstractClientPlayer;

import org.jspecify.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class ClientAnimationInstructionSync {
    private ClientAnimationInstructionSync() {
    }

    public static boolean dispatch(AbstractClientPlayer localPlayer, AnimationController controller, String rawInstructions) {
        var channel = resolveChannel(localPlayer, controller);
        // False tells the caller the controller was neither the active skill nor the active stance
        // controller, so nothing was sent.
        if (channel == null) {
            return false;
        }

        if (channel == AnimationSyncChannel.STANCE) {
            applyStancePrediction(localPlayer, rawInstructions);
        }

        AnimationInstructionPayloadC2S.send(channel, rawInstructions);
        return true;
    }

    /**
     * Matching is by object identity, and skill is checked before stance. An inactive controller
     * never matches, and CC is never returned here, so CC instructions are not sent from the
     * client.
     */
    private static @Nullable AnimationSyncChannel resolveChannel(AbstractClientPlayer localPlayer, AnimationController controller) {
        PlayerAnimationController skillController = AnimationManager.getSkillController(localPlayer);
        if (skillController != null && skillController.isActive() && skillController == controller) {
            return AnimationSyncChannel.SKILL;
        }

        PlayerAnimationController stanceController = AnimationManager.getStanceController(localPlayer);
        if (stanceController != null && stanceController.isActive() && stanceController == controller) {
            return AnimationSyncChannel.STANCE;
        }

        return null;
    }

    /**
     * Instructions are matched case-insensitively and unknown ones are ignored. Without a stance
     * component there is no prediction, but dispatch still sends the instructions.
     */
    private static void applyStancePrediction(AbstractClientPlayer localPlayer, String rawInstructions) {
        PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.getNullable(localPlayer);
        if (stance == null) {
            return;
        }

        for (String instruction : AnimationInstructionParser.splitInstructions(rawInstructions)) {
            if ("draw_weapon".equalsIgnoreCase(instruction)) {
                stance.applyClientPredictedCombatDraw();
            } else if ("sheath_weapon".equalsIgnoreCase(instruction)) {
                stance.applyClientPredictedCombatSheathe();
            }
        }
    }
}
