/*
 * Tells clients to start or stop a sword trail attached to one player. sendStart packs a
 * SwordTrailConfig together with the value of target.method_5628() as playerId. sendStop sends the
 * same record with start set to false and zeroed settings. Both deliver it to the target and to
 * every player that PlayerLookup.tracking returns for it. Receiver rebuilds the config and calls
 * SwordTrailManager.startTrail, or calls stopTrail, keyed by playerId.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.manager.SwordTrailManager;
import com.fenrolor.leklai.client.util.SwordTrailConfig;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SwordTrailPayloadS2C(
        int playerId,
        boolean start,
        float lifetimeSeconds,
        float widthMultiplier,
        int color,
        float maxAlpha,
        boolean emissive,
        boolean distortion
) implements class_8710 {

    public static final class_8710.class_9154<SwordTrailPayloadS2C> ID = new class_8710.class_9154<>(Leklai.id("sword_trail"));

    /**
     * Eight encoder and accessor pairs, one per component in declaration order, then the
     * constructor. Adding or moving a component means updating this list to match.
     */
    public static final class_9139<class_2540, SwordTrailPayloadS2C> CODEC =
            class_9139.method_65036(
                    class_9135.field_48550,               SwordTrailPayloadS2C::playerId,
                    class_9135.field_48547,               SwordTrailPayloadS2C::start,
                    class_9135.field_48552,                 SwordTrailPayloadS2C::lifetimeSeconds,
                    class_9135.field_48552,                 SwordTrailPayloadS2C::widthMultiplier,
                    class_9135.field_49675,               SwordTrailPayloadS2C::color,
                    class_9135.field_48552,                 SwordTrailPayloadS2C::maxAlpha,
                    class_9135.field_48547,               SwordTrailPayloadS2C::emissive,
                    class_9135.field_48547,               SwordTrailPayloadS2C::distortion,
                    SwordTrailPayloadS2C::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void sendStart(class_3222 target, SwordTrailConfig config) {
        var payload = new SwordTrailPayloadS2C(
                target.method_5628(), true,
                config.lifetimeSeconds(), config.widthMultiplier(),
                config.color(), config.maxAlpha(),
                config.emissive(), config.distortion()
        );
        // The target gets the payload directly so its own client draws the trail too. The tracking
        // lookup then covers the other clients that currently see this player.
        ServerPlayNetworking.send(target, payload);
        PlayerLookup.tracking(target).forEach(p -> ServerPlayNetworking.send(p, payload));
    }

    public static void sendStop(class_3222 target) {
        // Only playerId and start matter for a stop; the zeros and false flags are placeholders
        // the receiver never reads.
        var payload = new SwordTrailPayloadS2C(target.method_5628(), false,
                0, 0, 0, 0, false, false);
        ServerPlayNetworking.send(target, payload);
        // send to everyone tracking the player too
        PlayerLookup.tracking(target).forEach(p -> ServerPlayNetworking.send(p, payload));
    }

    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<SwordTrailPayloadS2C> {
        @Override
        public void receive(SwordTrailPayloadS2C payload, ClientPlayNetworking.Context context) {
            if (payload.start()) {
                // The arguments follow the same order as the accessors sendStart reads from the
                // config, so each setting lands in the slot it came from.
                SwordTrailConfig config = new SwordTrailConfig(
                        payload.lifetimeSeconds(),
                        payload.widthMultiplier(),
                        payload.color(),
                        payload.maxAlpha(),
                        payload.emissive(),
                        payload.distortion()
                );
                SwordTrailManager.startTrail(payload.playerId(), config);
            } else {
                SwordTrailManager.stopTrail(payload.playerId());
            }
        }
    }
}
