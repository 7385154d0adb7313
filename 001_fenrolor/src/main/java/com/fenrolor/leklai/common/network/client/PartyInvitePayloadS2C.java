/*
 * Tells one player that another has invited them to a party. The server calls send with the
 * inviter's UUID, display name and expiry in seconds. The client Receiver passes the whole payload
 * to ClientPartyManager.handleInvite.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.system.party.ClientPartyManager;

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

/**
 * S2C: Notify the client that a party invitation has been received.
 */
public record PartyInvitePayloadS2C(
        UUID inviterPlayerId,
        String inviterName,
        int expireSeconds
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PartyInvitePayloadS2C> ID =
            new CustomPacketPayload.Type<>(Leklai.id("party_invite"));

    /**
     * The expiry is encoded as a VAR_INT, so small second counts take one byte, while negative
     * values still encode but use five bytes. The name is length-prefixed UTF-8.
     */
    public static final StreamCodec<FriendlyByteBuf, PartyInvitePayloadS2C> CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, PartyInvitePayloadS2C::inviterPlayerId,
                    ByteBufCodecs.STRING_UTF8, PartyInvitePayloadS2C::inviterName,
                    ByteBufCodecs.VAR_INT, PartyInvitePayloadS2C::expireSeconds,
                    PartyInvitePayloadS2C::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Sends only to the invited target; the inviter gets no packet from this method.
     */
    public static void send(ServerPlayer target, UUID inviterId, String inviterName, int expireSeconds) {
        ServerPlayNetworking.send(target, new PartyInvitePayloadS2C(inviterId, inviterName, expireSeconds));
    }

    /**
     * Restricted to the client environment, since it handles a packet only a client receives and
     * calls client-side party code.
     */
    @Environment(EnvType.CLIENT)
    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<PartyInvitePayloadS2C> {
        @Override
        public void receive(PartyInvitePayloadS2C payload, ClientPlayNetworking.Context context) {
            ClientPartyManager.handleInvite(payload);
        }
    }
}
