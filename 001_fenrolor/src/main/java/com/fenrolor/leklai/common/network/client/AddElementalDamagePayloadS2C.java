/*
 * Carries the per-element damage dealt to one entity from server to client, so the client can show
 * damage numbers. The server sends enum keys as their names. The client turns the names back into
 * ElementType values, drops amounts that are not positive, and shows either every element or only
 * the largest, depending on the flag. Nothing is shown if the client config turns the indicator
 * off or the entity is not loaded on the client.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.util.ParticleElementHandler;
import com.fenrolor.leklai.feature.damage.ElementType;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.NonNull;

public record AddElementalDamagePayloadS2C(
        int targetEntityId,
        Map<String, Float> elementalDamage,
        boolean showBreakdown
) implements CustomPacketPayload {
    public static final Type<AddElementalDamagePayloadS2C> ID = new Type<>(Leklai.id("elemental_damage"));

    /**
     * Fields are written and read in this order: the entity id as a var-int, the name-to-amount
     * map, then the breakdown flag. The constructor takes them in the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, AddElementalDamagePayloadS2C> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            AddElementalDamagePayloadS2C::targetEntityId,
            ByteBufCodecs.map(
                    HashMap::new,
                    ByteBufCodecs.STRING_UTF8,
                    ByteBufCodecs.FLOAT
            ),
            AddElementalDamagePayloadS2C::elementalDamage,
            ByteBufCodecs.BOOL,
            AddElementalDamagePayloadS2C::showBreakdown,
            AddElementalDamagePayloadS2C::new
    );

    public static void send(ServerPlayer player, int targetEntityId, Map<ElementType, Float> elementalDamage, boolean showBreakdown) {
        // Keys become name() strings because the codec only handles String keys. An empty input
        // map sends an empty map, which the client ignores.
        Map<String, Float> stringDamage = new HashMap<>();
        elementalDamage.forEach((element, damage) -> stringDamage.put(element.name(), damage));
        ServerPlayNetworking.send(player, new AddElementalDamagePayloadS2C(targetEntityId, stringDamage, showBreakdown));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<AddElementalDamagePayloadS2C> {
        @Override
        public void receive(AddElementalDamagePayloadS2C payload, ClientPlayNetworking.@NonNull Context context) {
            // Check if damage number indicator is enabled in config
            if (!LeklaiClientConfig.getInstance().damageNumberIndicator) {
                return;
            }

            // Looks up the id in the client's current level. If the entity is not loaded there,
            // the result is null and nothing is shown.
            Entity entity = context.client().level.getEntity(payload.targetEntityId());
            if (entity == null) return;

            // Convert string map back to ElementType map
            Map<ElementType, Float> elementalDamage = new HashMap<>();
            payload.elementalDamage().forEach((elementName, damage) -> {
                var element = ElementType.valueOf(elementName.toUpperCase());
                // Zero and negative amounts are dropped. For example, {FIRE=4.0, COLD=0.0} keeps
                // only FIRE, and if every amount is dropped the early return below ends the
                // handler.
                if (damage > 0) {
                    elementalDamage.put(element, damage);
                }
            });

            if (elementalDamage.isEmpty()) return;

            // Display based on showBreakdown flag
            if (payload.showBreakdown()) {
                // Show breakdown
                ParticleElementHandler.showElementalDamageSmart(entity, elementalDamage);
            } else {
                // Show only dominant element
                elementalDamage.entrySet().stream()
                        .max(Map.Entry.comparingByValue())
                        .ifPresent(entry -> ParticleElementHandler.showElementalDamage(entity, entry.getKey(), entry.getValue()));
            }
        }
    }
}
