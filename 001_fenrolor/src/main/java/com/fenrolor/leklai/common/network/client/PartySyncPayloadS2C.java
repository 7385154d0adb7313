/*
 * Sends one player a snapshot of their party, or an empty value meaning no party. The server
 * builds PartyData with its member list and calls send, or calls sendEmpty. The codec nests the
 * optional party, the members list and each member's fields. The client Receiver hands the decoded
 * payload to ClientPartyManager.handleSync.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.system.party.ClientPartyManager;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * S2C: Send full party state to a single player.
 */
public record PartySyncPayloadS2C(
        Optional<PartyData> partyInfo
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PartySyncPayloadS2C> ID =
            new CustomPacketPayload.Type<>(Leklai.id("party_sync"));

    /**
     * ByteBufCodecs.optional writes a presence flag first, so an empty payload encodes as that
     * single flag.
     */
    public static final StreamCodec<FriendlyByteBuf, PartySyncPayloadS2C> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.optional(PartyData.STREAM_CODEC), PartySyncPayloadS2C::partyInfo,
                    PartySyncPayloadS2C::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * The caller builds the full payload; this method only forwards it to one player.
     */
    public static void send(ServerPlayer player, PartySyncPayloadS2C payload) {
        ServerPlayNetworking.send(player, payload);
    }

    /**
     * Sends the no-party form, with partyInfo empty.
     */
    public static void sendEmpty(ServerPlayer player) {
        ServerPlayNetworking.send(player, new PartySyncPayloadS2C(Optional.empty()));
    }

    /**
     * One party's snapshot: the party and leader ids, its name, and the member entries in list
     * order.
     */
    public record PartyData(
            UUID partyId,
            UUID leaderId,
            String partyName,
            List<PartyMemberData> members
    ) {
        public static final StreamCodec<FriendlyByteBuf, PartyData> STREAM_CODEC =
                StreamCodec.composite(
                        UUIDUtil.STREAM_CODEC, PartyData::partyId,
                        UUIDUtil.STREAM_CODEC, PartyData::leaderId,
                        ByteBufCodecs.STRING_UTF8, PartyData::partyName,
                        PartyMemberData.STREAM_CODEC.apply(ByteBufCodecs.list()), PartyData::members,
                        PartyData::new
                );
    }

    /**
     * Per-member snapshot: health and resource with their maxima, the resource color packed into
     * an int, block position and dimension id.
     */
    public record PartyMemberData(
            UUID playerId,
            String name,
            float health,
            float maxHealth,
            float resource,
            float maxResource,
            int resourceColor,
            BlockPos pos,
            Identifier dimension
    ) {
        /**
         * The nine fields are written in declaration order. Adding or moving one means changing
         * this composite and the record components together.
         */
        public static final StreamCodec<FriendlyByteBuf, PartyMemberData> STREAM_CODEC =
                StreamCodec.composite(
                        UUIDUtil.STREAM_CODEC, PartyMemberData::playerId,
                        ByteBufCodecs.STRING_UTF8, PartyMemberData::name,
                        ByteBufCodecs.FLOAT, PartyMemberData::health,
                        ByteBufCodecs.FLOAT, PartyMemberData::maxHealth,
                        ByteBufCodecs.FLOAT, PartyMemberData::resource,
                        ByteBufCodecs.FLOAT, PartyMemberData::maxResource,
                        ByteBufCodecs.INT, PartyMemberData::resourceColor,
                        BlockPos.STREAM_CODEC, PartyMemberData::pos,
                        Identifier.STREAM_CODEC, PartyMemberData::dimension,
                        PartyMemberData::new
                );
    }

    @Environment(EnvType.CLIENT)
    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<PartySyncPayloadS2C> {
        @Override
        public void receive(PartySyncPayloadS2C payload, ClientPlayNetworking.Context context) {
            ClientPartyManager.handleSync(payload);
        }
    }
}
