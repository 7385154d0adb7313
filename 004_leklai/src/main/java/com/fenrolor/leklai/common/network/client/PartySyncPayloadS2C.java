/*
 * Sends one player's view of party state from the server to the client as an optional PartyData,
 * where an empty value means no party. PartyData nests a list of PartyMemberData, each holding
 * health, resource, block position and dimension. Each level has its own stream codec, and the
 * outer codec is built from the inner ones. The client Receiver passes the whole payload to
 * ClientPartyManager.handleSync.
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
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Sent TO clients — syncs party state (health, resource, position, members).
 */
public record PartySyncPayloadS2C(
        Optional<PartyData> partyInfo // empty = no party
) implements class_8710 {

    public static final class_8710.class_9154<PartySyncPayloadS2C> ID = new class_8710.class_9154<>(Leklai.id("party_sync"));
    /**
     * method_56382 wraps PartyData's codec for the Optional, so an empty payload and a filled one
     * share one wire format.
     */
    public static final class_9139<class_2540, PartySyncPayloadS2C> CODEC = class_9139.method_56434(
            class_9135.method_56382(PartyData.STREAM_CODEC), PartySyncPayloadS2C::partyInfo,
            PartySyncPayloadS2C::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void send(class_3222 player, PartySyncPayloadS2C payload) {
        ServerPlayNetworking.send(player, payload);
    }

    /**
     * Sends the empty case, which the receiver passes on to handleSync like any other sync.
     */
    public static void sendEmpty(class_3222 player) {
        ServerPlayNetworking.send(player, new PartySyncPayloadS2C(Optional.empty()));
    }

    // ── Party Data ──
    public record PartyData(
            UUID partyId,
            UUID leaderId,
            String partyName,
            List<PartyMemberData> members
    ) {
        /**
         * Members are written with PartyMemberData's codec applied to a collection through
         * method_56433. The four pairs must keep the record's component order for the constructor
         * to decode them correctly.
         */
        public static final class_9139<class_2540, PartyData> STREAM_CODEC = class_9139.method_56905(
                class_4844.field_48453, PartyData::partyId,
                class_4844.field_48453, PartyData::leaderId,
                class_9135.field_48554, PartyData::partyName,
                PartyMemberData.STREAM_CODEC.method_56433(class_9135.method_56363()), PartyData::members,
                PartyData::new
        );
    }

    // ── Per-Member Data ──
    public record PartyMemberData(
            UUID playerId,
            String name,
            float health,
            float maxHealth,
            float resource,
            float maxResource,
            int resourceColor,
            class_2338 pos,
            class_2960 dimension
    ) {
        /**
         * method_67079 pairs nine fields in constructor order. The four floats share field_48552,
         * resourceColor goes through field_49675, and position and dimension use their types' own
         * codecs.
         */
        public static final class_9139<class_2540, PartyMemberData> STREAM_CODEC = class_9139.method_67079(
                class_4844.field_48453, PartyMemberData::playerId,
                class_9135.field_48554, PartyMemberData::name,
                class_9135.field_48552, PartyMemberData::health,
                class_9135.field_48552, PartyMemberData::maxHealth,
                class_9135.field_48552, PartyMemberData::resource,
                class_9135.field_48552, PartyMemberData::maxResource,
                class_9135.field_49675, PartyMemberData::resourceColor,
                class_2338.field_48404, PartyMemberData::pos,
                class_2960.field_48267, PartyMemberData::dimension,
                PartyMemberData::new
        );
    }

    /**
     * Client-only, like the invite handler, because it calls ClientPartyManager.
     */
    @Environment(EnvType.CLIENT)
    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<PartySyncPayloadS2C> {
        @Override
        public void receive(PartySyncPayloadS2C payload, ClientPlayNetworking.Context context) {
            ClientPartyManager.handleSync(payload);
        }
    }
}
