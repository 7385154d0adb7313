/*
 * Syncs whether a living entity is stunned to clients. send pushes the flag to the entity itself
 * when it is a server player and to every player tracking it. sendTo targets a single recipient.
 * On the client, Receiver records the entity id and flag in ClientStunTracker.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.renderer.state.ClientStunTracker;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.NonNull;

/**
 * entityId is the entity's network id from getId, and the client tracker looks entities up by this
 * number. The stunned value is a single boolean.
 */
public record SendStunSyncPayloadS2C(int entityId, boolean stunned) implements CustomPacketPayload {
    public static final Type<SendStunSyncPayloadS2C> ID = new Type<>(Leklai.id("stun_sync"));

    public static final StreamCodec<FriendlyByteBuf, SendStunSyncPayloadS2C> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SendStunSyncPayloadS2C::entityId,
            ByteBufCodecs.BOOL, SendStunSyncPayloadS2C::stunned,
            SendStunSyncPayloadS2C::new
    );

    public static void send(LivingEntity entity, boolean stunned) {
        // Returns at once for a client-side entity, so calling send there transmits nothing.
        if (entity.level().isClientSide()) return;
        SendStunSyncPayloadS2C payload = new SendStunSyncPayloadS2C(entity.getId(), stunned);
        // The player is sent to directly because PlayerLookup.tracking lists only the other
        // players tracking the entity, not the entity itself. Without this step, a stunned player
        // would not learn its own state.
        if (entity instanceof ServerPlayer player) {
            ServerPlayNetworking.send(player, payload);
        }
        PlayerLookup.tracking(entity).forEach(p -> ServerPlayNetworking.send(p, payload));
    }

    /** Sends stun state of {@code entity} to a single {@code recipient}. */
    public static void sendTo(ServerPlayer recipient, LivingEntity entity, boolean stunned) {
        ServerPlayNetworking.send(recipient, new SendStunSyncPayloadS2C(entity.getId(), stunned));
    }

    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<SendStunSyncPayloadS2C> {
        @Override
        public void receive(SendStunSyncPayloadS2C payload, ClientPlayNetworking.@NonNull Context context) {
            // The tracker stores the latest flag per entity id, so a later payload for the same id
            // replaces the earlier one.
            ClientStunTracker.set(payload.entityId(), payload.stunned());
        }
    }
}
