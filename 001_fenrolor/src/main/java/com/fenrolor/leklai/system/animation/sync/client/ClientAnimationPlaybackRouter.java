/*
 * Applies playback packets from the server to a player's animations by looking up a per-channel
 * handler in a static EnumMap that is filled once at class load. Each handler stops that channel's
 * animation on STOP and starts the given animation on any other action. handle ignores a channel
 * with no entry.
 */
package com.fenrolor.leklai.system.animation.sync.client;

import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.system.animation.sync.AnimationPlaybackAction;
import com.fenrolor.leklai.system.animation.sync.AnimationSyncChannel;

import java.util.EnumMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

@Environment(EnvType.CLIENT)
public final class ClientAnimationPlaybackRouter {
	@FunctionalInterface
	private interface ClientPlaybackHandler {
		void handle(Player player, AnimationPlaybackAction action, Identifier animationId, float speed);
	}

	/**
	 * Written only in the static block and only read afterwards.
	 */
	private static final EnumMap<AnimationSyncChannel, ClientPlaybackHandler> HANDLERS = new EnumMap<>(AnimationSyncChannel.class);

	static {
		HANDLERS.put(AnimationSyncChannel.SKILL, (player, action, animationId, speed) -> {
			if (action == AnimationPlaybackAction.STOP) {
				AnimationManager.stopRemoteSkillAnimation(player);
			} else {
				// The skill channel uses the remote start and stop variants of AnimationManager.
				AnimationManager.startRemoteSkillAnimation(player, animationId, speed);
			}
		});

		HANDLERS.put(AnimationSyncChannel.CC, (player, action, animationId, speed) -> {
			if (action == AnimationPlaybackAction.STOP) {
				AnimationManager.stopCCAnimation(player);
			} else {
				AnimationManager.startCCAnimation(player, animationId, speed);
			}
		});

		// Stance start takes no speed, so the speed argument is dropped for this channel.
		HANDLERS.put(AnimationSyncChannel.STANCE, (player, action, animationId, speed) -> {
			if (action == AnimationPlaybackAction.STOP) {
				AnimationManager.stopStanceAnimation(player);
			} else {
				AnimationManager.startStanceAnimation(player, animationId);
			}
		});
	}

	private ClientAnimationPlaybackRouter() {
	}

	public static void handle(Player player, AnimationSyncChannel channel, AnimationPlaybackAction action,
							  Identifier animationId, float speed) {
		ClientPlaybackHandler handler = HANDLERS.get(channel);
		if (handler != null) {
			handler.handle(player, action, animationId, speed);
		}
	}
}
