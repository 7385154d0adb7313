/*
 * Broadcasts a short-lived glow flash to players near a point. send looks up the players within
 * twice the flash radius of the position and sends each of them a payload with the same values. On
 * the client, Receiver wraps those values in a GlowFlash and hands it to LightRenderer.addFlash.
 * The six-argument overload leaves occlusion off.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.renderer.postprocess.light.LightRenderer;
import com.fenrolor.leklai.client.util.GlowFlash;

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

import org.jspecify.annotations.NonNull;

public record SendGlowFlashPayloadS2C(
        Vec3 position,
        int color,
        float radius,
        float intensity,
        int durationTicks,
        boolean occlusionEnabled
) implements CustomPacketPayload {

    public static final Type<SendGlowFlashPayloadS2C> ID = new Type<>(Leklai.id("glow_flash"));

    /**
     * The color is a fixed four-byte INT. A packed color with its top bit set would take five
     * bytes as a VAR_INT. The duration is a VAR_INT, since tick counts are usually small.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SendGlowFlashPayloadS2C> CODEC = StreamCodec.composite(
            Vec3.STREAM_CODEC, SendGlowFlashPayloadS2C::position,
            ByteBufCodecs.INT, SendGlowFlashPayloadS2C::color,
            ByteBufCodecs.FLOAT, SendGlowFlashPayloadS2C::radius,
            ByteBufCodecs.FLOAT, SendGlowFlashPayloadS2C::intensity,
            ByteBufCodecs.VAR_INT, SendGlowFlashPayloadS2C::durationTicks,
            ByteBufCodecs.BOOL, SendGlowFlashPayloadS2C::occlusionEnabled,
            SendGlowFlashPayloadS2C::new
    );

    public static void send(ServerLevel level, Vec3 position, int color, float radius, float intensity, int durationTicks, boolean occlusionEnabled) {
        // The reach is the radius doubled. A flash of radius 8 reaches players within 16 blocks of
        // the position, and a zero radius gives zero reach. Each player is sent a newly built
        // payload instance carrying the same values.
        PlayerLookup.around(level, position, radius * 2.0f).forEach(player ->
                ServerPlayNetworking.send(player, new SendGlowFlashPayloadS2C(
                        position, color, radius, intensity, durationTicks, occlusionEnabled
                ))
        );
    }

    /**
     * Same broadcast with occlusionEnabled fixed to false.
     */
    public static void send(ServerLevel level, Vec3 position, int color, float radius, float intensity, int durationTicks) {
        send(level, position, color, radius, intensity, durationTicks, false);
    }

    @Override
    @NonNull
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<SendGlowFlashPayloadS2C> {
        @Override
        public void receive(SendGlowFlashPayloadS2C payload, ClientPlayNetworking.@NonNull Context context) {
            // The payload fields map one to one onto the GlowFlash constructor, in the same order.
            // How long the flash lasts and how it fades is decided by LightRenderer and GlowFlash.
            LightRenderer.addFlash(new GlowFlash(
                    payload.position(), payload.color(), payload.radius(),
                    payload.intensity(), payload.durationTicks(), payload.occlusionEnabled()
            ));
        }
    }
}
