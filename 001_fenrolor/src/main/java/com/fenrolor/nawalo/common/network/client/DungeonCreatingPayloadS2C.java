/*
 * Sends a single dungeon id string from server to client under "dungeon_creating", written as
 * UTF-8. The client-only Receiver hands the id to DungeonHudPanel.onCreatingReceived.
 */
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

/** S2C notice that a dungeon is being created; handed to {@code DungeonHudPanel}.
 *
 * @param dungeonId the dungeon's id. */
public record DungeonCreatingPayloadS2C(String dungeonId) implements CustomPacketPayload {

    public static final Type<DungeonCreatingPayloadS2C> ID =
            new Type<>(Nawalo.id("dungeon_creating"));

    /**
     * Single-field composite: it writes the id string, and on decode passes it to the record's
     * constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, DungeonCreatingPayloadS2C> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, DungeonCreatingPayloadS2C::dungeonId,
                    DungeonCreatingPayloadS2C::new);

    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Marked client-only because it refers to HUD code that only exists on the client.
     */
    @Environment(EnvType.CLIENT)
    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<DungeonCreatingPayloadS2C> {
        @Override
        public void receive(DungeonCreatingPayloadS2C payload, ClientPlayNetworking.@NonNull Context context) {
            // execute queues the HUD update as a task on the client's main thread rather than
            // running it inline.
            context.client().execute(() -> DungeonHudPanel.onCreatingReceived(payload.dungeonId()));
        }
    }
}
