/*
 * Takes a player's raw instruction string for a channel, splits it, and passes each instruction in
 * order to that channel's handler. SKILL goes to SkillManager's keyframe handler and STANCE to the
 * stance completion below. CC has no entry, so its instructions are dropped.
 */
package com.fenrolor.leklai.system.animation.sync.server;

import com.fenrolor.leklai.common.component.cca.PlayerStanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.animation.sync.AnimationInstructionParser;
import com.fenrolor.leklai.system.animation.sync.AnimationSyncChannel;
import com.fenrolor.leklai.system.skill.SkillManager;

import java.util.EnumMap;

import net.minecraft.server.level.ServerPlayer;

public final class ServerAnimationInstructionRouter {
	private static final EnumMap<AnimationSyncChannel, AnimationInstructionHandler> HANDLERS = new EnumMap<>(AnimationSyncChannel.class);

	static {
		HANDLERS.put(AnimationSyncChannel.SKILL, SkillManager::handleKeyframeInstruction);
		HANDLERS.put(AnimationSyncChannel.STANCE, ServerAnimationInstructionRouter::handleStanceInstruction);
	}

	private ServerAnimationInstructionRouter() {
	}

	/**
	 * The handler is looked up once and then called per instruction in the original order; null or
	 * blank input calls it zero times.
	 */
	public static void handle(ServerPlayer player, AnimationSyncChannel channel, String rawInstructions) {
		AnimationInstructionHandler handler = HANDLERS.get(channel);
		if (handler == null) {
			return;
		}

		for (String instruction : AnimationInstructionParser.splitInstructions(rawInstructions)) {
			handler.handle(player, instruction);
		}
	}

	/**
	 * Matches case-insensitively: draw_weapon finishes the combat draw and sheath_weapon the
	 * sheathe, the server side of the client's prediction. Anything else is ignored.
	 */
	private static void handleStanceInstruction(ServerPlayer player, String instruction) {
		PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.getNullable(player);
		if (stance == null) {
			return;
		}

		if ("draw_weapon".equalsIgnoreCase(instruction)) {
			stance.finishCombatDraw();
		} else if ("sheath_weapon".equalsIgnoreCase(instruction)) {
			stance.finishCombatSheathe();
		}
	}
}
