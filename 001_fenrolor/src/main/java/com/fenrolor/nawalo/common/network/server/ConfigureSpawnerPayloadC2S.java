/*
 * Carries a client's spawner settings to the server and applies them to the spawner block entity
 * at the given position. The codec writes the position, the mob id string and five ints in
 * record-component order. The receiver does its work on the server executor. It checks that the
 * sender may build and interact at that position and that the block entity there is a
 * NawaloSpawnerBlockEntity. It then checks the mob id against NawaloMobEntry before calling
 * configure.
 */
package com.fenrolor.nawalo.common.network.server;

import com.fenrolor.nawalo.common.Nawalo;
import com.fenrolor.nawalo.common.block.entity.NawaloSpawnerBlockEntity;
import com.fenrolor.nawalo.common.data.NawaloMobEntry;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.NonNull;

public record ConfigureSpawnerPayloadC2S(
        BlockPos pos,
        String mobId,
        int count,
        int radius,
        int maxWaves,
        int spawnDelay,
        int cooldown
) implements CustomPacketPayload {

    public static final Type<ConfigureSpawnerPayloadC2S> ID =
            new Type<>(Nawalo.id("configure_spawner"));

    /**
     * Encoding and decoding both follow this listed order, which must match the constructor's
     * parameter order; reordering these pairs changes the wire layout for both sides.
     */
    public static final StreamCodec<FriendlyByteBuf, ConfigureSpawnerPayloadC2S> CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC,              ConfigureSpawnerPayloadC2S::pos,
                    ByteBufCodecs.STRING_UTF8,           ConfigureSpawnerPayloadC2S::mobId,
                    ByteBufCodecs.INT,                  ConfigureSpawnerPayloadC2S::count,
                    ByteBufCodecs.INT,                  ConfigureSpawnerPayloadC2S::radius,
                    ByteBufCodecs.INT,                  ConfigureSpawnerPayloadC2S::maxWaves,
                    ByteBufCodecs.INT,                  ConfigureSpawnerPayloadC2S::spawnDelay,
                    ByteBufCodecs.INT,                  ConfigureSpawnerPayloadC2S::cooldown,
                    ConfigureSpawnerPayloadC2S::new
            );

    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<ConfigureSpawnerPayloadC2S> {
        @Override
        public void receive(ConfigureSpawnerPayloadC2S p, ServerPlayNetworking.@NonNull Context context) {
            // The checks and the configure call run together as one task submitted to the server.
            context.server().execute(() -> {
                ServerPlayer player = context.player();
                // A sender lacking build or interaction rights at the position is dropped
                // silently, with no reply.
                if (!player.mayBuild() || !player.level().mayInteract(player, p.pos())) return;
                BlockEntity be = player.level().getBlockEntity(p.pos());
                if (!(be instanceof NawaloSpawnerBlockEntity spawner)) return;

                // Validate mobId — null means clear selection
                String mobIdStr = p.mobId();
                // tryParse gives null for a malformed string, so both "" and an unparsable id
                // yield null here.
                Identifier mobId = mobIdStr.isEmpty() ? null : Identifier.tryParse(mobIdStr);
                // For example, "" passes with a null id and clears the selection; an unparsable
                // string or an id with no NawaloMobEntry aborts the update.
                if (!mobIdStr.isEmpty() && (mobId == null || NawaloMobEntry.get(mobId) == null)) return;

                // The float is fixed at 3.0 rather than taken from the payload. Note that cooldown
                // is passed ahead of spawnDelay, the reverse of the payload's field order.
                spawner.configure(mobId, 3.0f, p.count(), p.radius(),
                        p.maxWaves(), p.cooldown(), p.spawnDelay());

            });
        }
    }
}
