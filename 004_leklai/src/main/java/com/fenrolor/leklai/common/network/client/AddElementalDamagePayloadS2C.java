/*
 * Carries the damage a target took per element from the server to one client, which shows it as
 * particles when its damage indicator setting is on. send turns ElementType keys into their name()
 * strings so the map can pass through CODEC. Receiver turns them back with valueOf, drops values
 * that are not positive, and picks the display mode from showBreakdown.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.util.ParticleElementHandler;
import com.fenrolor.leklai.system.damage.ElementType;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record AddElementalDamagePayloadS2C(int targetEntityId, Map<String, Float> elementalDamage, boolean showBreakdown) implements class_8710 {

    public static final class_8710.class_9154<AddElementalDamagePayloadS2C> ID = new class_8710.class_9154<>(Leklai.id("elemental_damage"));
    /**
     * CODEC writes the fields in the record's order: the entity id, then the map (read back into a
     * HashMap with string keys and float values), then the breakdown flag. The reader fills the
     * canonical constructor in that same order.
     */
    public static final class_9139<class_2540, AddElementalDamagePayloadS2C> CODEC = class_9139.method_56436(
            class_9135.field_48550,
            AddElementalDamagePayloadS2C::targetEntityId,
            class_9135.method_56377(HashMap::new, class_9135.field_48554, class_9135.field_48552),
            AddElementalDamagePayloadS2C::elementalDamage,
            class_9135.field_48547,
            AddElementalDamagePayloadS2C::showBreakdown,
            AddElementalDamagePayloadS2C::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void send(class_3222 player, int targetEntityId, Map<ElementType, Float> elementalDamage, boolean showBreakdown) {
        Map<String, Float> stringDamage = new HashMap<>();
        elementalDamage.forEach((element, damage) -> stringDamage.put(element.name(), damage));
        ServerPlayNetworking.send(player, new AddElementalDamagePayloadS2C(targetEntityId, stringDamage, showBreakdown));
    }

    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<AddElementalDamagePayloadS2C> {
        @Override
        public void receive(AddElementalDamagePayloadS2C payload, ClientPlayNetworking.Context context) {
            if (context.client() == null) return;
            if (!LeklaiClientConfig.getInstance().damageIndicator) {
                return;
            }
            class_1297 target = context.client().field_1687.method_8469(payload.targetEntityId());
            if (target == null) return;

            Map<ElementType, Float> elementalDamage = new HashMap<>();
            payload.elementalDamage().forEach((elementName, damage) -> {
                // valueOf throws IllegalArgumentException for a name that matches no constant, so
                // both sides must agree on the ElementType names.
                ElementType element = ElementType.valueOf(elementName.toUpperCase());
                // Zero and negative values are dropped, so a map holding only such entries stops
                // at the empty check below.
                if (damage > 0) {
                    elementalDamage.put(element, damage);
                }
            });

            if (elementalDamage.isEmpty()) return;

            if (payload.showBreakdown()) {
                ParticleElementHandler.showElementalDamageSmart(target, elementalDamage);
            } else {
                // Without a breakdown, only the largest entry is shown: {A=3.0, B=5.0} displays B
                // with 5.0. On a tie, the entry met first wins, which depends on HashMap iteration
                // order.
                elementalDamage.entrySet().stream()
                        .max(Map.Entry.comparingByValue())
                        .ifPresent(entry -> ParticleElementHandler.showElementalDamage(target, entry.getKey(), entry.getValue()));
            }
        }
    }
}
