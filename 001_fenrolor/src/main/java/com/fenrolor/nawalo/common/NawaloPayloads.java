/*
 * Registers the mod's network payload types and their receivers. init registers five clientbound
 * and four serverbound payload types with their codecs, then attaches a server receiver to each
 * serverbound type. Nawalo's initializer calls init, so these registrations happen on both sides.
 * The nested Client class registers receivers for the five clientbound types and hooks the HUD
 * panel into client disconnects. Each payload type is registered before any receiver for it.
 */
package com.fenrolor.nawalo.common;

import com.fenrolor.nawalo.client.hud.DungeonHudPanel;
import com.fenrolor.nawalo.common.network.client.DungeonCreatingPayloadS2C;
import com.fenrolor.nawalo.common.network.client.DungeonObjectiveUpdatePayloadS2C;
import com.fenrolor.nawalo.common.network.client.DungeonPendingClearPayloadS2C;
import com.fenrolor.nawalo.common.network.client.DungeonPendingPayloadS2C;
import com.fenrolor.nawalo.common.network.client.OpenSpawnerConfigPayloadS2C;
import com.fenrolor.nawalo.common.network.server.ConfigureSpawnerPayloadC2S;
import com.fenrolor.nawalo.common.network.server.CreateDungeonPayloadC2S;
import com.fenrolor.nawalo.common.network.server.JoinDungeonPayloadC2S;
import com.fenrolor.nawalo.common.network.server.LeaveDungeonPayloadC2S;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public final class NawaloPayloads {

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private NawaloPayloads() {}

    public static void init() {
        // Fabric needs a payload type and its codec in PayloadTypeRegistry before the type can be
        // sent or received.
        PayloadTypeRegistry.clientboundPlay().register(
                DungeonCreatingPayloadS2C.ID, DungeonCreatingPayloadS2C.CODEC);

        PayloadTypeRegistry.clientboundPlay().register(
                DungeonPendingPayloadS2C.ID, DungeonPendingPayloadS2C.CODEC);

        PayloadTypeRegistry.clientboundPlay().register(
                DungeonPendingClearPayloadS2C.ID, DungeonPendingClearPayloadS2C.CODEC);

        PayloadTypeRegistry.clientboundPlay().register(
                DungeonObjectiveUpdatePayloadS2C.ID, DungeonObjectiveUpdatePayloadS2C.CODEC);

        PayloadTypeRegistry.clientboundPlay().register(
                OpenSpawnerConfigPayloadS2C.ID, OpenSpawnerConfigPayloadS2C.CODEC);

        // Serverbound types are the four requests a client can send: create, join, leave and
        // configure spawner.
        PayloadTypeRegistry.serverboundPlay().register(
                CreateDungeonPayloadC2S.ID, CreateDungeonPayloadC2S.CODEC);

        PayloadTypeRegistry.serverboundPlay().register(
                JoinDungeonPayloadC2S.ID, JoinDungeonPayloadC2S.CODEC);

        PayloadTypeRegistry.serverboundPlay().register(
                LeaveDungeonPayloadC2S.ID, LeaveDungeonPayloadC2S.CODEC);

        PayloadTypeRegistry.serverboundPlay().register(
                ConfigureSpawnerPayloadC2S.ID, ConfigureSpawnerPayloadC2S.CODEC);

        // A global receiver handles that payload type from any connected player, not one
        // connection.
        ServerPlayNetworking.registerGlobalReceiver(
                CreateDungeonPayloadC2S.ID, new CreateDungeonPayloadC2S.Receiver());

        ServerPlayNetworking.registerGlobalReceiver(
                JoinDungeonPayloadC2S.ID, new JoinDungeonPayloadC2S.Receiver());

        ServerPlayNetworking.registerGlobalReceiver(
                LeaveDungeonPayloadC2S.ID, new LeaveDungeonPayloadC2S.Receiver());

        ServerPlayNetworking.registerGlobalReceiver(
                ConfigureSpawnerPayloadC2S.ID, new ConfigureSpawnerPayloadC2S.Receiver());
    }

    /**
     * Client-only, so the client networking classes it references are not needed on a dedicated
     * server.
     */
    @Environment(EnvType.CLIENT)
    public static class Client {

        /**
         * Each clientbound type registered in init gets a matching receiver here.
         */
        public static void registerClientReceiver() {
            ClientPlayNetworking.registerGlobalReceiver(
                    DungeonCreatingPayloadS2C.ID, new DungeonCreatingPayloadS2C.Receiver());

            ClientPlayNetworking.registerGlobalReceiver(
                    DungeonPendingPayloadS2C.ID, new DungeonPendingPayloadS2C.Receiver());

            ClientPlayNetworking.registerGlobalReceiver(
                    DungeonPendingClearPayloadS2C.ID, new DungeonPendingClearPayloadS2C.Receiver());

            ClientPlayNetworking.registerGlobalReceiver(
                    DungeonObjectiveUpdatePayloadS2C.ID, new DungeonObjectiveUpdatePayloadS2C.Receiver());

            ClientPlayNetworking.registerGlobalReceiver(
                    OpenSpawnerConfigPayloadS2C.ID, new OpenSpawnerConfigPayloadS2C.Receiver());

            // Calls the HUD panel's onDisconnect on every client disconnect.
            ClientPlayConnectionEvents.DISCONNECT.register((listener, minecraft) -> DungeonHudPanel.onDisconnect());
        }
    }
}
