/*
 * Delivers a party invitation to one target player. send packs the inviter's UUID, the inviter's
 * name and the expiry value in seconds. Receiver is marked client-only by its Environment
 * annotation and passes the whole payload to ClientPartyManager.handleInvite, which reads the
 * fields itself.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.feature.party.ClientPartyManager;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public record SendPartyInvitePayloadS2C(
        UUID inviterPlayerId,
        String inviterName,
        int expireSeconds
) implements CustomPacketPayload {
    public static final Type<SendPartyInvitePayloadS2C> ID = new Type<>(Leklai.id("party_invite"));

    /**
     * The UUID is encoded through UUIDUtil, the name as a UTF-8 string and the expiry as a
     * VAR_INT. Decoding reads them back in that order.
     */
    public static final StreamCodec<FriendlyByteBuf, SendPartyInvitePayloadS2C> CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, SendPartyInvitePayloadS2C::inviterPlayerId,
            ByteBufCodecs.STRING_UTF8, SendPartyInvitePayloadS2C::inviterName,
            ByteBufCodecs.VAR_INT, SendPartyInvitePayloadS2C::expireSeconds,
            SendPartyInvitePayloadS2C::new
    );

    /**
     * Sends only to the target player. The inviter's id, name and expiry are passed through
     * without checks, so a zero or negative expiry is sent as given.
     */
    public static void send(ServerPlayer target, UUID inviterId, String inviterName, int expireSeconds) {
        ServerPlayNetworking.send(target, new SendPartyInvitePayloadS2C(
                inviterId, inviterName, expireSeconds
        ));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * The Environment annotation restricts Receiver to the client side. It refers to
     * ClientPartyManager, a client-side party class.
     */
    @Environment(EnvType.CLIENT)
    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<SendPartyInvitePayloadS2C> {
        @Override
        public void receive(SendPartyInvitePayloadS2C payload, ClientPlayNetworking.Context context) {
            ClientPartyManager.handleInvite(payload);
        }
    }
}
