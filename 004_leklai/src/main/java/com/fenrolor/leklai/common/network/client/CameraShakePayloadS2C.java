/*
 * Asks one client to shake its camera. send wraps a position, a time, a radius and an amplitude
 * into a payload for a single player, and Receiver passes them to the CameraManager singleton.
 * CODEC writes the vector with class_243.field_52694 and then the three doubles in record order,
 * so any change to the record's components must be matched in the codec.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.manager.CameraManager;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record CameraShakePayloadS2C(class_243 vec3d, double time, double radius, double amplitude) implements class_8710 {

    public static final class_8710.class_9154<CameraShakePayloadS2C> ID = new class_8710.class_9154<>(Leklai.id("camera_shake"));
    public static final class_9139<class_9129, CameraShakePayloadS2C> CODEC = class_9139.method_56905(
            class_243.field_52694,
            CameraShakePayloadS2C::vec3d,
            class_9135.field_48553,
            CameraShakePayloadS2C::time,
            class_9135.field_48553,
            CameraShakePayloadS2C::radius,
            class_9135.field_48553,
            CameraShakePayloadS2C::amplitude,
            CameraShakePayloadS2C::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Only the given player receives the shake; other players near the position get nothing unless
     * each is sent a payload of their own.
     */
    public static void send(class_3222 player, class_243 vec3d, double time, double radius, double amplitude) {
        ServerPlayNetworking.send(player, new CameraShakePayloadS2C(vec3d, time, radius, amplitude));
    }
    /**
     * startShake takes the position last, after time, radius and amplitude, which differs from the
     * record's order.
     */
    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<CameraShakePayloadS2C> {
        @Override
        public void receive(CameraShakePayloadS2C payload, ClientPlayNetworking.Context context) {
            // Start the camera shake on the client
            CameraManager.getInstance().startShake(payload.time(), payload.radius(), payload.amplitude(), payload.vec3d());

        }
    }
}
