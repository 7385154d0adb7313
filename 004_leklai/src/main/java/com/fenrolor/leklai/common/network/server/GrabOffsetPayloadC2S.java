/*
 * Sends the client's chosen grab offset to the server, which stores it on the sender's
 * PlayerGrabComponent. Receiver applies it only while that component exists and reports
 * isGrabbing. It also requires method_1027 of the offset to be within MAX_OFFSET_DISTANCE_SQ.
 * Otherwise the packet is dropped without any reply.
 */
package com.fenrolor.leklai.common.network.server;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.cca.PlayerGrabComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record GrabOffsetPayloadC2S(class_243 vec3) implements class_8710 {
    public static final class_8710.class_9154<GrabOffsetPayloadC2S> ID = new class_8710.class_9154<>(Leklai.id("grab_offset"));
    private static final double MAX_OFFSET_DISTANCE_SQ = 25.0; // 5 blocks max

    /**
     * The single class_243 is encoded with class_243.field_52694 and decoded straight into the
     * constructor.
     */
    public static final class_9139<class_2540, GrabOffsetPayloadC2S> CODEC = class_9139.method_56434(
            class_243.field_52694,
            GrabOffsetPayloadC2S::vec3,
            GrabOffsetPayloadC2S::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void send(class_243 offset) {
        ClientPlayNetworking.send(new GrabOffsetPayloadC2S(offset));
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<GrabOffsetPayloadC2S> {
        public void receive(GrabOffsetPayloadC2S payload, ServerPlayNetworking.Context context) {
            PlayerGrabComponent grab = LeklaiEntityComponents.GRAB.getNullable(context.player());
            if (grab != null && grab.isGrabbing()) {
                class_243 offset = new class_243(payload.vec3().method_10216(), payload.vec3().method_10214(), payload.vec3().method_10215());
                // The check is written as a negated <= so that a NaN result also fails and is
                // rejected; for example, a result of 25.0 passes, while 25.01 returns early.
                if (!(offset.method_1027() <= MAX_OFFSET_DISTANCE_SQ)) return; // reject crazy values
                grab.updateOffset(offset);
            }
        }
    }
}
