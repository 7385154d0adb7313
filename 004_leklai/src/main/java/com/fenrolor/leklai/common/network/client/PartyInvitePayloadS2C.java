/*
 * Delivers a party invite from the server to one player and hands it to ClientPartyManager on the
 * client. The payload carries the inviter's UUID, name and an expiry in seconds.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.system.party.ClientPartyManager;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record PartyInvitePayloadS2C(UUID inviterPlayerId, String inviterName, int expireSeconds) implements class_8710 {
    public static final class_8710.class_9154<PartyInvitePayloadS2C> ID = new class_8710.class_9154<>(Leklai.id("party_invite"));
    /**
     * Encodes the UUID, then the string, then the int, in component order, which is the order the
     * decoding constructor expects.
     */
    public static final class_9139<class_2540, PartyInvitePayloadS2C> CODEC = class_9139.method_56436(
            class_4844.field_48453, PartyInvitePayloadS2C::inviterPlayerId,
            class_9135.field_48554, PartyInvitePayloadS2C::inviterName,
            class_9135.field_48550, PartyInvitePayloadS2C::expireSeconds,
            PartyInvitePayloadS2C::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    /**
     * Only the target is sent the invite; the inviter gets no copy.
     */
    public static void send(class_3222 target, UUID inviterId, String inviterName, int expireSeconds) {
        ServerPlayNetworking.send(target, new PartyInvitePayloadS2C(inviterId, inviterName, expireSeconds));
    }

    /**
     * Marked client-only, so Fabric leaves this handler, which calls client party code, out of a
     * dedicated server environment.
     */
    @Environment(EnvType.CLIENT)
    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<PartyInvitePayloadS2C> {
        @Override
        public void receive(PartyInvitePayloadS2C payload, ClientPlayNetworking.Context context) {
            // All invite state and expiry handling is left to ClientPartyManager.
            ClientPartyManager.handleInvite(payload);
        }
    }
}
