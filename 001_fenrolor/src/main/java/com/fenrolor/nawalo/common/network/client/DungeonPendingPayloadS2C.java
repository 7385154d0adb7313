package com.fenrolor.nawalo.common.network.client;

import com.fenrolor.nawalo.client.hud.DungeonHudPanel;
import com.fenrolor.nawalo.common.Nawalo;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jspecify.annotations.NonNull;

/** S2C announcement of a pending dungeon; handed to {@code DungeonHudPanel}.
 *
 *  @param instanceId        the dungeon instance's id.
 *  @param dungeonId         the dungeon's id.
 *  @param joinDeadlineTick  the tick by which the dungeon must be joined.
 *  @param serverTick        the server tick when this was sent, so the client
 *                           can count down relative to it. */
public record DungeonPendingPayloadS2C(
        int instanceId,
        String dungeonId,
        long joinDeadlineTick,
        long serverTick) implements CustomPacketPayload {

    public static final Type<DungeonPendingPayloadS2C> ID =
            new Type<>(Nawalo.id("dungeon_pending"));

    /**
     * Wire order is int, string, long, long. Both ticks travel as full longs, so large world tick
     * counts are not truncated.
     */
    public static final StreamCodec<FriendlyByteBuf, DungeonPendingPayloadS2C> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, DungeonPendingPayloadS2C::instanceId,
                    ByteBufCodecs.STRING_UTF8, DungeonPendingPayloadS2C::dungeonId,
                    ByteBufCodecs.LONG, DungeonPendingPayloadS2C::joinDeadlineTick,
                    ByteBufCodecs.LONG, DungeonPendingPayloadS2C::serverTick,
                    DungeonPendingPayloadS2C::new);

    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Client-only, since it touches DungeonHudPanel.
     */
    @Environment(EnvType.CLIENT)
    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<DungeonPendingPayloadS2C> {
        @Override
        public void receive(DungeonPendingPayloadS2C payload, ClientPlayNetworking.@NonNull Context context) {
            // The gap between the two ticks is the time left when sent. A deadline of 12600 sent
            // at tick 12000 leaves 600 ticks, 30 seconds at 20 ticks per second.
            context.client().execute(() -> DungeonHudPanel.onPendingReceived(payload));
        }
    }
}
