/*
 * Carries a timed glow flash from the server to nearby clients. send builds one record and
 * delivers it to players around the position, and the codec writes the six components in
 * declaration order. On the client, Receiver turns the decoded record into a GlowFlash and hands
 * it to LightRenderer.addFlash. The server keeps no reference to the payload after sending.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer;
import com.fenrolor.leklai.client.util.GlowFlash;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record GlowFlashPayloadS2C(
        class_243 position,
        int color,
        float radius,
        float intensity,
        int durationTicks,
        boolean occlusionEnabled
) implements class_8710 {

    public static final class_8710.class_9154<GlowFlashPayloadS2C> ID = new class_8710.class_9154<>(Leklai.id("glow_flash"));

    /**
     * Each encoder is paired with the accessor it reads when writing, and the constructor rebuilds
     * the record when reading. The pairs must therefore stay in the same order as the record
     * components, or values land in the wrong field.
     */
    public static final class_9139<class_9129, GlowFlashPayloadS2C> CODEC =
            class_9139.method_58025(
                    class_243.field_52694,                      GlowFlashPayloadS2C::position,
                    class_9135.field_49675,                      GlowFlashPayloadS2C::color,
                    class_9135.field_48552,                            GlowFlashPayloadS2C::radius,
                    class_9135.field_48552,                            GlowFlashPayloadS2C::intensity,
                    class_9135.field_48550,                      GlowFlashPayloadS2C::durationTicks,
                    class_9135.field_48547,                          GlowFlashPayloadS2C::occlusionEnabled,
                    GlowFlashPayloadS2C::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }


    public static void send(class_3218 level, class_243 position, int color, float radius, float intensity, int durationTicks, boolean occlusionEnabled) {
        var payload = new GlowFlashPayloadS2C(position, color, radius, intensity, durationTicks, occlusionEnabled);
        // Recipients are the players within twice the flash radius, so a radius of 8 reaches
        // players up to 16 blocks away. One shared payload instance is sent to all of them.
        PlayerLookup.around(level, position, radius * 2.0f)
                .forEach(player -> ServerPlayNetworking.send(player, payload));
    }


    /**
     * Convenience overload that sends the flash with occlusionEnabled set to false.
     */
    public static void send(class_3218 level, class_243 position, int color, float radius, float intensity, int durationTicks) {
        send(level, position, color, radius, intensity, durationTicks, false);
    }

    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<GlowFlashPayloadS2C> {
        @Override
        public void receive(GlowFlashPayloadS2C payload, ClientPlayNetworking.Context context) {
            // Copies every field into the GlowFlash unchanged, so the radius here is the flash
            // radius, not the doubled send range.
            LightRenderer.addFlash(new GlowFlash(
                    payload.position(),
                    payload.color(),
                    payload.radius(),
                    payload.intensity(),
                    payload.durationTicks(),
                    payload.occlusionEnabled()
            ));
        }
    }

}
