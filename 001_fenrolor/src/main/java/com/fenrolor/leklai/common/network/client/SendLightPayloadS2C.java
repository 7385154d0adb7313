/*
 * Keeps named point lights on clients in step with the server. send delivers the same action to
 * every player in the given level. Each payload carries an action code, a light id and the light's
 * parameters. Receiver maps the code back to add, remove or clear on LightRenderer. Position,
 * color, radius, intensity and occlusion are encoded on every send, even though the remove and
 * clear branches never read them. The clear branch also ignores the id.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer;
import com.fenrolor.leklai.client.renderer.postprocess.light.PointLightData;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public record SendLightPayloadS2C(
        Vec3 position,
        int action,
        String lightId,
        int color,
        float radius,
        float intensity,
        boolean occlusion
) implements CustomPacketPayload {

    public static final Type<SendLightPayloadS2C> ID = new Type<>(Leklai.id("light_update"));

    /**
     * The action travels as the enum's int id rather than as the enum, so the receiver compares
     * against Action ids. The light id is a UTF-8 string keyed into LightRenderer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SendLightPayloadS2C> CODEC = StreamCodec.composite(
            Vec3.STREAM_CODEC, SendLightPayloadS2C::position,
            ByteBufCodecs.VAR_INT, SendLightPayloadS2C::action,
            ByteBufCodecs.STRING_UTF8, SendLightPayloadS2C::lightId,
            ByteBufCodecs.INT, SendLightPayloadS2C::color,
            ByteBufCodecs.FLOAT, SendLightPayloadS2C::radius,
            ByteBufCodecs.FLOAT, SendLightPayloadS2C::intensity,
            ByteBufCodecs.BOOL, SendLightPayloadS2C::occlusion,
            SendLightPayloadS2C::new
    );

    public static void send(ServerLevel level, Vec3 position, Action action, String lightId, int color, float radius, float intensity, boolean occlusion) {
        // PlayerLookup.world reaches every player in that level regardless of distance, which
        // differs from the radius-based lookup used for glow flashes. Players in other levels
        // receive nothing.
        PlayerLookup.world(level).forEach(player ->
                ServerPlayNetworking.send(player, new SendLightPayloadS2C(
                        position, action.id, lightId, color, radius, intensity, occlusion
                ))
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Each constant carries an explicit id rather than relying on its ordinal, so reordering the
     * constants keeps the wire values unchanged. The receiver matches only these three ids.
     */
    public enum Action {
        ADD(0),
        REMOVE(1),
        CLEAR(2);

        public final int id;

        Action(int id) { this.id = id; }
    }

    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<SendLightPayloadS2C> {
        @Override
        public void receive(SendLightPayloadS2C payload, ClientPlayNetworking.Context context) {
            // The branches test the raw int in turn. A code matching none of the three ids falls
            // through every branch and is ignored without error.
            if (payload.action() == Action.ADD.id) {
                // A new PointLightData is built from the payload and registered under lightId.
                // What happens when the id is already present depends on LightRenderer.addLight.
                LightRenderer.addLight(
                        payload.lightId(),
                        new PointLightData(payload.position(), payload.color(), payload.radius(), payload.intensity(), payload.occlusion())
                );
            } else if (payload.action() == Action.REMOVE.id) {
                LightRenderer.removeLight(payload.lightId());
            } else if (payload.action() == Action.CLEAR.id) {
                // Clearing goes through clearLights and does not use lightId or any other payload
                // field.
                LightRenderer.clearLights();
            }
        }
    }
}
