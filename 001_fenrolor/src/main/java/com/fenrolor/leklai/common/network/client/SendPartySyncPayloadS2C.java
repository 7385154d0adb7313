/*
 * Sends a player's full party state in one packet. The payload wraps an Optional PartyData. An
 * empty Optional, as built by sendEmpty, means the player has no party. A present one carries the
 * party id, the leader id, the party name and the member list. Receiver is client-only and passes
 * the payload to ClientPartyManager.handleSync, which must handle both the empty and the present
 * case.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.feature.party.ClientPartyManager;
import com.fenrolor.leklai.feature.party.PartyMemberData;

import java.util.List;
import java.util.Optional;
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

import org.jspecify.annotations.NonNull;

public record SendPartySyncPayloadS2C(Optional<SendPartySyncPayloadS2C.PartyData> partyInfo) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SendPartySyncPayloadS2C> ID = new Type<>(Leklai.id("party_sync"));

    /**
     * ByteBufCodecs.optional writes a presence flag before any data, so an empty sync costs only
     * that flag. A present value is then written by PartyData.STREAM_CODEC.
     */
    public static final StreamCodec<FriendlyByteBuf, SendPartySyncPayloadS2C> CODEC = StreamCodec.composite(
            ByteBufCodecs.optional(PartyData.STREAM_CODEC), SendPartySyncPayloadS2C::partyInfo,
            SendPartySyncPayloadS2C::new
    );

    /**
     * Takes a payload that is already built, so callers assemble PartyData themselves. Nothing is
     * validated here.
     */
    public static void send(ServerPlayer player, SendPartySyncPayloadS2C payload) {
        ServerPlayNetworking.send(player, payload);
    }

    /**
     * Sends a sync packet without any party data.
     */
    public static void sendEmpty(ServerPlayer player) {
        ServerPlayNetworking.send(player, new SendPartySyncPayloadS2C(Optional.empty()));
    }

    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Snapshot of one party. The leader is identified only by UUID, and this record does not check
     * that the leader appears in members.
     */
    public record PartyData(
            UUID partyId,
            UUID leaderId,
            String partyName,
            List<PartyMemberData> members
    ) {
        /**
         * The member list goes through ByteBufCodecs.list(), which writes the element count first
         * and then each member with PartyMemberData.STREAM_CODEC. Decoding rebuilds the list in
         * the same order, and an empty list is valid.
         */
        public static final StreamCodec<FriendlyByteBuf, PartyData> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, PartyData::partyId,
                UUIDUtil.STREAM_CODEC, PartyData::leaderId,
                ByteBufCodecs.STRING_UTF8, PartyData::partyName,
                PartyMemberData.STREAM_CODEC.apply(ByteBufCodecs.list()), PartyData::members,
                PartyData::new
        );
    }

    /**
     * Client-only handler that passes the decoded payload, empty or not, to
     * ClientPartyManager.handleSync.
     */
    @Environment(EnvType.CLIENT)
    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<SendPartySyncPayloadS2C> {
        @Override
        public void receive(SendPartySyncPayloadS2C payload, ClientPlayNetworking.@NonNull Context context) {
            ClientPartyManager.handleSync(payload);
        }
    }
}
