/*
 * Carries the name of a chosen sit animation set from client to server, where Receiver stores it
 * on the player's PlayerSitComponent. The client calls send with the name, and CODEC writes it as
 * one UTF-8 string.
 */
package com.fenrolor.leklai.common.network.server;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.cca.PlayerSitComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SetSitAnimationStylesPayloadC2S(String setName) implements CustomPacketPayload {
	public static final Type<SetSitAnimationStylesPayloadC2S> ID = new Type<>(Leklai.id("set_sit_animation_styles"));
	public static final StreamCodec<FriendlyByteBuf, SetSitAnimationStylesPayloadC2S> CODEC = StreamCodec.composite(
			ByteBufCodecs.STRING_UTF8, SetSitAnimationStylesPayloadC2S::setName,
			SetSitAnimationStylesPayloadC2S::new
	);

	public static void send(String setName) {
		ClientPlayNetworking.send(new SetSitAnimationStylesPayloadC2S(setName));
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return ID;
	}

	public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<SetSitAnimationStylesPayloadC2S> {
		@Override
		public void receive(SetSitAnimationStylesPayloadC2S payload, ServerPlayNetworking.Context context) {
			// get is used rather than getNullable, so this handler assumes the player has the
			// component. The name is passed on exactly as received, with no checks in this
			// handler.
			PlayerSitComponent sit = LeklaiEntityComponents.PLAYER_SIT.get(context.player());
			sit.setSitAnimationStyles(payload.setName());
		}
	}
}
