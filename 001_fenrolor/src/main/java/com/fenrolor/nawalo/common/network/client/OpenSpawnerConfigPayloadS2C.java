/*
 * Carries what the spawner config screen needs from server to client. That is the block position,
 * the current mob id (empty string when none), count, radius, max waves, spawn delay and cooldown,
 * plus the selectable mob ids. A hand-written codec moves these fields. The client-only Receiver
 * opens SpawnerConfigScreen with the decoded record.
 */
package com.fenrolor.nawalo.common.network.client;

import com.fenrolor.nawalo.client.screen.SpawnerConfigScreen;
import com.fenrolor.nawalo.common.Nawalo;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jspecify.annotations.NonNull;

public record OpenSpawnerConfigPayloadS2C(
        BlockPos pos,
        String currentMobId,
        int currentCount,
        int currentRadius,
        int currentMaxWaves,
        int currentSpawnDelay,
        int currentCooldown,
        List<String> availableMobIds
) implements CustomPacketPayload {

    public static final Type<OpenSpawnerConfigPayloadS2C> ID =
            new Type<>(Nawalo.id("open_spawner_config"));

    /**
     * decode must read fields in exactly the order encode writes them: position, mob id, five
     * ints, then the list. Swapping two int lines on only one side would quietly swap values, for
     * example count and radius.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenSpawnerConfigPayloadS2C> CODEC =
            new StreamCodec<>() {
                // The list codec writes the element count and then each string, and decodes into a
                // new ArrayList.
                private static final StreamCodec<FriendlyByteBuf, List<String>> MOB_LIST =
                        ByteBufCodecs.collection(ArrayList::new, ByteBufCodecs.STRING_UTF8);

                @Override
                public OpenSpawnerConfigPayloadS2C decode(FriendlyByteBuf buf) {
                    BlockPos pos = BlockPos.STREAM_CODEC.decode(buf);
                    String mobId = ByteBufCodecs.STRING_UTF8.decode(buf);
                    // Each readInt takes a fixed 4 bytes, matching writeInt in encode, so the five
                    // settings take 20 bytes.
                    int count = buf.readInt();
                    int radius = buf.readInt();
                    int maxWaves = buf.readInt();
                    int spawnDelay = buf.readInt();
                    int cooldown = buf.readInt();
                    List<String> mobs = MOB_LIST.decode(buf);
                    return new OpenSpawnerConfigPayloadS2C(pos, mobId, count, radius, maxWaves, spawnDelay, cooldown, mobs);
                }

                @Override
                public void encode(FriendlyByteBuf buf, OpenSpawnerConfigPayloadS2C payload) {
                    // Must mirror decode field for field; any change here needs the same change
                    // there.
                    BlockPos.STREAM_CODEC.encode(buf, payload.pos());
                    ByteBufCodecs.STRING_UTF8.encode(buf, payload.currentMobId());
                    buf.writeInt(payload.currentCount());
                    buf.writeInt(payload.currentRadius());
                    buf.writeInt(payload.currentMaxWaves());
                    buf.writeInt(payload.currentSpawnDelay());
                    buf.writeInt(payload.currentCooldown());
                    // The mob id list is written last, after the five ints.
                    MOB_LIST.encode(buf, payload.availableMobIds());
                }
            };

    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    @Environment(EnvType.CLIENT)
    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<OpenSpawnerConfigPayloadS2C> {
        @Override
        public void receive(OpenSpawnerConfigPayloadS2C payload, ClientPlayNetworking.@NonNull Context context) {
            // Opening the screen is queued onto the client thread with the whole payload.
            context.client().execute(() -> SpawnerConfigScreen.open(payload));
        }
    }
}
