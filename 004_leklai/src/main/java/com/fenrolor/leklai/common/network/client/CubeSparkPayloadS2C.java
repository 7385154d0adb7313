/*
 * Spawns a burst of cube spark particles on one client. send packs a position, a count and a
 * CubeSparkEffect, and the codec writes them in that order, using the effect's own PACKET_CODEC.
 * Receiver then adds the effect count times at that position.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.particle.CubeSparkEffect;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record CubeSparkPayloadS2C(class_243 position, int count, CubeSparkEffect effect) implements class_8710 {

    public static final class_8710.class_9154<CubeSparkPayloadS2C> ID = new class_8710.class_9154<>(Leklai.id("cube_spark"));
    public static final class_9139<class_9129, CubeSparkPayloadS2C> CODEC = class_9139.method_56436(
            class_243.field_52694, CubeSparkPayloadS2C::position,
            class_9135.field_48550, CubeSparkPayloadS2C::count,
            CubeSparkEffect.PACKET_CODEC, CubeSparkPayloadS2C::effect,
            CubeSparkPayloadS2C::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Only the named receiver gets the payload.
     */
    public static void send(class_3222 receiver, class_243 position, int count, CubeSparkEffect effect) {
        ServerPlayNetworking.send(receiver, new CubeSparkPayloadS2C(position, count, effect));
    }

    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<CubeSparkPayloadS2C> {
        @Override
        public void receive(CubeSparkPayloadS2C payload, ClientPlayNetworking.Context context) {
            class_243 pos = payload.position();
            // A count of zero or less adds nothing. Every particle is added at the same point with
            // the same 0, 1, 0 arguments, so nothing here sets any difference between them.
            for (var i = 0; i < payload.count(); i++) {
                context.client().field_1713.method_3056(payload.effect(), pos.field_1352, pos.field_1351, pos.field_1350, 0, 1, 0);
            }
        }
    }
}
