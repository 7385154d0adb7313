/*
 * Spends a player's stat points on one stat when the client asks. The client calls send to spend
 * one point or sendAll to spend as many as allowed, and the payload carries the stat and that
 * flag. On the server, Receiver updates the player's LivingStatComponent, reapplies that stat's
 * effect, and syncs the component to clients.
 */
package com.fenrolor.leklai.common.network.server;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.component.cca.LivingStatComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.playerclass.stat.StatTypes;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jspecify.annotations.NonNull;

public record IncreaseStatsPayloadC2S(StatTypes statType, boolean spendAll) implements CustomPacketPayload {
    public static final Type<IncreaseStatsPayloadC2S> ID = new Type<>(Leklai.id("increase_stats"));
    /**
     * This codec is hand-written, so encode and decode must keep the same field order: enum first,
     * then boolean.
     */
    public static final StreamCodec<FriendlyByteBuf, IncreaseStatsPayloadC2S> CODEC =
            StreamCodec.ofMember(
                    (payload, buf) -> payload.encode(buf),
                    buf -> decode(buf)
            );

    public static IncreaseStatsPayloadC2S decode(FriendlyByteBuf buf) {
        // readEnum and writeEnum carry the constant's ordinal, so both sides must declare
        // StatTypes in the same order or a different stat is decoded.
        StatTypes statType = buf.readEnum(StatTypes.class);
        boolean spendAll = buf.readBoolean();
        return new IncreaseStatsPayloadC2S(statType, spendAll);
    }

    public static void send(StatTypes statType) {
        ClientPlayNetworking.send(new IncreaseStatsPayloadC2S(statType, false));
    }

    public static void sendAll(StatTypes statType) {
        ClientPlayNetworking.send(new IncreaseStatsPayloadC2S(statType, true));
    }

    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeEnum(statType);
        buf.writeBoolean(spendAll);
    }

    public static class Receiver implements ServerPlayNetworking.PlayPayloadHandler<IncreaseStatsPayloadC2S> {

        @Override
        public void receive(IncreaseStatsPayloadC2S payload, ServerPlayNetworking.Context context) {
            LivingStatComponent component = LeklaiEntityComponents.LIVING_STAT.get(context.player());

            if (payload.spendAll) {
                // The cap comes from the server config, never from the packet. useAllStatPoints
                // returns how many points it actually added.
                int maxStatValue = LeklaiServerConfig.getInstance().maxStatValue;
                int added = component.useAllStatPoints(payload.statType, maxStatValue);
                // When nothing was added, for example with no points left or the stat already at
                // the cap, the refresh and sync are skipped.
                if (added > 0) {
                    component.refreshStatEffect(payload.statType);
                    component.sync();
                }
            } else {
                // This single-point path runs the refresh and sync on every request, whatever
                // useStatPoint did.
                component.useStatPoint(payload.statType, 1);
                component.refreshStatEffect(payload.statType);
                component.sync();
            }
        }
    }
}
