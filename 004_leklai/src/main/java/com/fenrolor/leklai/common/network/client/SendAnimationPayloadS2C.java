/*
 * Tells clients to start or stop a player animation, with a flags byte choosing the kind. A skill
 * animation and its stop go only to trackers other than the player itself. A CC animation goes to
 * the target as well, and first takes the target out of sitting through its PLAYER_STANCE
 * component. On the client, the Receiver resolves the player by id and dispatches to
 * AnimationManager according to the flags.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SendAnimationPayloadS2C(int playerId, class_2960 animationId, byte flags, float speed) implements class_8710 {
    public static final class_8710.class_9154<SendAnimationPayloadS2C> ID = new class_8710.class_9154<>(Leklai.id("animation_sync"));
    public static final class_9139<class_2540, SendAnimationPayloadS2C> CODEC = class_9139.method_56905(
            class_9135.field_48550, SendAnimationPayloadS2C::playerId,
            class_2960.field_48267, SendAnimationPayloadS2C::animationId,
            class_9135.field_48548, SendAnimationPayloadS2C::flags,
            class_9135.field_48552, SendAnimationPayloadS2C::speed,
            SendAnimationPayloadS2C::new
    );

    /**
     * Bit 0 of flags marks a CC animation and bit 1 marks a stop; a flags value of 0 means a plain
     * skill animation.
     */
    private static final byte FLAG_CC_TYPE = 0x01;
    private static final byte FLAG_STOP = 0x02;
    /** Sentinel ID for stop-animation packets — no real animation is played. */
    private static final class_2960 STOP_SENTINEL = Leklai.id("_stop");

    /**
     * The Receiver tests the CC bit first, so a flags value of 0x03 would start a CC animation
     * rather than stop one.
     */
    public boolean isCCAnimation() { return (flags & FLAG_CC_TYPE) != 0; }
    public boolean isStopAnimation() { return (flags & FLAG_STOP) != 0; }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    public static void sendSkillAnimation(class_3222 sender, class_2960 animationId, float speed) {
        var packet = new SendAnimationPayloadS2C(sender.method_5628(), animationId, (byte) 0, speed);
        // The id comparison skips the sender if it appears in its own tracking list.
        PlayerLookup.tracking(sender).forEach(p -> {
            if (p.method_5628() != sender.method_5628()) ServerPlayNetworking.send(p, packet);
        });
    }

    public static void sendStopSkillAnimation(class_3222 sender) {
        // A stop carries STOP_SENTINEL and speed 1.0 only to fill the codec; the stop branch of
        // the receiver reads neither.
        var packet = new SendAnimationPayloadS2C(sender.method_5628(), STOP_SENTINEL, FLAG_STOP, 1.0f);
        PlayerLookup.tracking(sender).forEach(p -> {
            if (p.method_5628() != sender.method_5628()) ServerPlayNetworking.send(p, packet);
        });
    }

    public static void sendCCAnimation(class_3222 target, class_2960 animationId, float speed) {
        var packet = new SendAnimationPayloadS2C(target.method_5628(), animationId, FLAG_CC_TYPE, speed);
        // If the target is sitting, its stance is toggled off before any packet goes out.
        var stance = LeklaiEntityComponents.PLAYER_STANCE.get(target);
        if (stance.isSitting()) stance.toggleSit();

        // Unlike the skill senders, the target itself is sent the CC packet, and then each of its
        // trackers is sent it too.
        ServerPlayNetworking.send(target, packet);
        PlayerLookup.tracking(target).forEach(p -> ServerPlayNetworking.send(p, packet));
    }

    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<SendAnimationPayloadS2C> {
        @Override
        public void receive(SendAnimationPayloadS2C payload, ClientPlayNetworking.Context context) {
            class_1657 player = (class_1657) context.player().method_73183().method_8469(payload.playerId());
            // An id this client's world can't resolve drops the packet.
            if (player == null) return;

            if (payload.isCCAnimation()) {
                AnimationManager.startCCAnimation(player, payload.animationId(), payload.speed());
            } else if (payload.isStopAnimation()) {
                AnimationManager.stopRemoteSkillAnimation(player);
            } else {
                AnimationManager.startRemoteSkillAnimation(player, payload.animationId(), payload.speed());
            }
        }
    }
}
