/*
 * Starts a timed trail effect around one player on every client that can see that player. send
 * builds a single payload from the player's id and the two tick values, then sends it to that
 * player and to each player tracking them. Receiver hands the three numbers to
 * AvatarTrailManager.startTrailEffect. The codec writes the three ints in record order.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.manager.AvatarTrailManager;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record AddTrailPayloadS2C(int playerId, int durationTicks, int intervalTicks) implements class_8710 {
    public static final class_8710.class_9154<AddTrailPayloadS2C> ID = new class_8710.class_9154<>(Leklai.id("add_trail"));
    public static final class_9139<class_2540, AddTrailPayloadS2C> CODEC = class_9139.method_56436(
            class_9135.field_48550, AddTrailPayloadS2C::playerId,
            class_9135.field_48550, AddTrailPayloadS2C::durationTicks,
            class_9135.field_48550, AddTrailPayloadS2C::intervalTicks,
            AddTrailPayloadS2C::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void send(class_3222 target, int durationTicks, int intervalTicks) {
        AddTrailPayloadS2C payload = new AddTrailPayloadS2C(target.method_5628(), durationTicks, intervalTicks);
        ServerPlayNetworking.send(target, payload);
        // The target gets its own copy on the line above, because this loop covers only the
        // players tracking the target.
        PlayerLookup.tracking(target).forEach(p -> ServerPlayNetworking.send(p, payload));
    }

    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<AddTrailPayloadS2C> {

        @Override
        public void receive(AddTrailPayloadS2C payload, ClientPlayNetworking.Context context) {
            AvatarTrailManager.startTrailEffect(payload.playerId(), payload.durationTicks(), payload.intervalTicks());
        }
    }
}
