/*
 * Carries a floating text particle from the server to one client, anchored to an entity. The
 * server builds the payload with send, and Fabric encodes it through CODEC. On the client,
 * Receiver looks up the entity id in the client's level and hands the particle engine a
 * TextParticle placed at the top of that entity's bounding box. Nothing is kept between packets.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.particle.TextParticle;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.NonNull;

public record AddTextParticlePayloadS2C(int entityId, Component text, int color, float maxSize, float yPos) implements CustomPacketPayload {
    public static final Type<AddTextParticlePayloadS2C> ID = new Type<>(Leklai.id("add_text_particle"));

    /**
     * Fields are written and read in this order, so it must match the record components. entityId
     * goes as a variable-length int and color as a fixed four-byte int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AddTextParticlePayloadS2C> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AddTextParticlePayloadS2C::entityId,
            ComponentSerialization.STREAM_CODEC, AddTextParticlePayloadS2C::text,
            ByteBufCodecs.INT, AddTextParticlePayloadS2C::color,
            ByteBufCodecs.FLOAT, AddTextParticlePayloadS2C::maxSize,
            ByteBufCodecs.FLOAT, AddTextParticlePayloadS2C::yPos,
            AddTextParticlePayloadS2C::new
    );

    public static void send(ServerPlayer player, int entityId, Component text, int color, float maxSize, float yPos) {
        ServerPlayNetworking.send(player, new AddTextParticlePayloadS2C(entityId, text, color, maxSize, yPos));
    }

    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<AddTextParticlePayloadS2C> {
        @Override
        public void receive(AddTextParticlePayloadS2C payload, ClientPlayNetworking.@NonNull Context context) {
            // The id is the entity's network id, so it only resolves if the client currently has
            // that entity loaded. Otherwise the packet is dropped without effect.
            Entity entity = context.client().level.getEntity(payload.entityId());
            if (entity == null) return;

            Minecraft.getInstance().particleEngine.add(new TextParticle(context.client().level,
                    entity.getX(), entity.getY() + entity.getBbHeight(), entity.getZ(),
                    payload.text(), payload.color(), payload.maxSize(), payload.yPos()));
        }
    }
}
