/*
 * Sends one objective's label, progress, target and completion flag from server to client under
 * "dungeon_objective_update". The client-only Receiver hands the whole record to
 * DungeonHudPanel.onObjectiveUpdateReceived.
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

/** S2C update of a dungeon objective's progress; handed to {@code DungeonHudPanel}.
 *
 * @param label    the objective's label.
 * @param progress current progress value.
 * @param target   the objective's target value.
 * @param complete {@code true} once the objective is done. */
public record DungeonObjectiveUpdatePayloadS2C(
        String label,
        int progress,
        int target,
        boolean complete) implements CustomPacketPayload {

    public static final Type<DungeonObjectiveUpdatePayloadS2C> ID =
            new Type<>(Nawalo.id("dungeon_objective_update"));

    /**
     * Wire order is the order listed: string, int, int, bool, and decode reads back in that same
     * order. Reordering the pairs changes the format for both sides at once. Example: ("Kill", 3,
     * 10, false) is written as the UTF-8 string, then 4 bytes for 3 and 4 bytes for 10, then one
     * byte for false.
     */
    public static final StreamCodec<FriendlyByteBuf, DungeonObjectiveUpdatePayloadS2C> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, DungeonObjectiveUpdatePayloadS2C::label,
                    ByteBufCodecs.INT, DungeonObjectiveUpdatePayloadS2C::progress,
                    ByteBufCodecs.INT, DungeonObjectiveUpdatePayloadS2C::target,
                    ByteBufCodecs.BOOL, DungeonObjectiveUpdatePayloadS2C::complete,
                    DungeonObjectiveUpdatePayloadS2C::new);

    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    @Environment(EnvType.CLIENT)
    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<DungeonObjectiveUpdatePayloadS2C> {
        @Override
        public void receive(DungeonObjectiveUpdatePayloadS2C payload, ClientPlayNetworking.@NonNull Context context) {
            // Queued onto the client thread; the panel gets the full record rather than separate
            // fields.
            context.client().execute(() -> DungeonHudPanel.onObjectiveUpdateReceived(payload));
        }
    }
}
