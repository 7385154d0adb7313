/*
 * Keeps a keyed set of point lights on the clients in step with a server world. The server calls
 * send with an Action, which is flattened to its int id for the wire. Receiver maps that id back
 * and either adds a PointLightData under lightId, removes the entry for lightId, or clears all
 * lights through LightRenderer. Every message carries all seven fields, even when the action
 * ignores them.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer;
import com.fenrolor.leklai.client.renderer.postprocess.light.PointLightData;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record LightPayloadS2C(
        class_243 position,
        int      action,
        String   lightId,
        int      color,
        float    radius,
        float    intensity,
        boolean  occlusion
) implements class_8710 {

    public static final class_8710.class_9154<LightPayloadS2C> ID = new class_8710.class_9154<>(Leklai.id("light_update"));

    /**
     * Seven encoder and accessor pairs followed by the constructor; their order has to match the
     * record components.
     */
    public static final class_9139<class_9129, LightPayloadS2C> CODEC = class_9139.method_64265(
            class_243.field_52694,                          LightPayloadS2C::position,
            class_9135.field_48550,                          LightPayloadS2C::action,
            class_9135.field_48554,                           LightPayloadS2C::lightId,
            class_9135.field_49675,                          LightPayloadS2C::color,
            class_9135.field_48552,                                LightPayloadS2C::radius,
            class_9135.field_48552,                                LightPayloadS2C::intensity,
            class_9135.field_48547,                              LightPayloadS2C::occlusion,
            LightPayloadS2C::new
    );
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    /**
     * The wire carries id rather than the ordinal, and Receiver compares against id. Reordering
     * these constants therefore changes nothing, as long as each id stays unique.
     */
    public enum Action {
        ADD(0),
        REMOVE(1),
        CLEAR(2);

        public final int id;
        Action(int id) { this.id = id; }
    }


    public static void send(class_3218 level, class_243 position, LightPayloadS2C.Action action, String lightId, int color, float radius, float intensity, boolean occlusion) {
        var payload = new LightPayloadS2C(position, action.id, lightId, color, radius, intensity, occlusion);
        // Goes to every player in the given world regardless of distance, so a light added here
        // appears on all of that world's clients.
        PlayerLookup.world(level)
                .forEach(player -> ServerPlayNetworking.send(player, payload));
    }

    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<LightPayloadS2C> {
        @Override
        public void receive(LightPayloadS2C payload, ClientPlayNetworking.Context context) {
            // An action id outside 0 to 2 matches no branch and is ignored. REMOVE reads only
            // lightId and CLEAR reads no field, so callers may pass placeholder values for the
            // rest.
            if (payload.action() == Action.ADD.id) {
                LightRenderer.addLight(payload.lightId(), new PointLightData(
                        payload.position(), payload.color(), payload.radius(), payload.intensity(), payload.occlusion()
                ));
            } else if (payload.action() == Action.REMOVE.id) {
                LightRenderer.removeLight(payload.lightId());
            } else if (payload.action() == Action.CLEAR.id) {
                LightRenderer.clearLights();
            }
        }
    }
}
