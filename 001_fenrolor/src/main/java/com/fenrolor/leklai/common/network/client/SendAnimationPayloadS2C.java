/*
 * Carries an animation command from server to clients: which entity to animate, an animation id, a
 * flag byte and a playback speed. The static send helpers choose the recipients and flags, and the
 * nested Receiver reads the flags on the client and dispatches to AnimationManager to start a
 * crowd-control animation, stop a remote skill animation or start one. Skill start and stop skip
 * the sending player, while the crowd-control form also reaches the target itself.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.common.component.cca.PlayerStanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.NonNull;

public record SendAnimationPayloadS2C(
        int playerId,
        Identifier animationId,
        byte flags,

        float speed
) implements CustomPacketPayload {

    public static final Type<SendAnimationPayloadS2C> ID = new Type<>(Leklai.id("animation_sync"));

    /**
     * Flags are bits: FLAG_CC_TYPE is bit 0 (value 1), FLAG_STOP is bit 1 (value 2); a flags byte
     * of 0 means a plain skill animation start.
     */
    private static final byte FLAG_CC_TYPE  = 1;

    private static final byte FLAG_STOP  = 1 << 1;

    /**
     * The codec always writes an Identifier, so stop packets carry this fixed id; the receiver
     * does not read it once FLAG_STOP is set.
     */
    private static final Identifier STOP_SENTINEL = Leklai.id("_stop");

    /**
     * Fields are written and read in this order: var-int entity id, identifier, byte flags, float
     * speed.
     */
    public static final StreamCodec<FriendlyByteBuf, SendAnimationPayloadS2C> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,                             SendAnimationPayloadS2C::playerId,
            Identifier.STREAM_CODEC,                           SendAnimationPayloadS2C::animationId,
            ByteBufCodecs.BYTE,                                SendAnimationPayloadS2C::flags,
            ByteBufCodecs.FLOAT,                               SendAnimationPayloadS2C::speed,
            SendAnimationPayloadS2C::new
    );

    public boolean isCCAnimation()  { return (flags & FLAG_CC_TYPE)  != 0; }
    public boolean isStopAnimation(){ return (flags & FLAG_STOP) != 0; }

    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void sendSkillAnimation(ServerPlayer sender, Identifier animationId, float speed) {
        PlayerLookup.tracking(sender).forEach(p -> {
            // Players tracking the sender get the packet, but the sender's own id is filtered out.
            if (p.getId() != sender.getId()) {
                ServerPlayNetworking.send(p, new SendAnimationPayloadS2C(sender.getId(), animationId, (byte) 0, speed));
            }
        });
    }

    public static void sendStopSkillAnimation(ServerPlayer sender) {
        PlayerLookup.tracking(sender).forEach(p -> {
            if (p.getId() != sender.getId()) {
                ServerPlayNetworking.send(p, new SendAnimationPayloadS2C(sender.getId(), STOP_SENTINEL, FLAG_STOP, 1.0f));
            }
        });
    }

    public static class Receiver implements ClientPlayNetworking.PlayPayloadHandler<SendAnimationPayloadS2C> {
        @Override
        public void receive(SendAnimationPayloadS2C payload, ClientPlayNetworking.Context context) {
            // The entity id is resolved in the client's current level, so it comes back null when
            // that entity is not loaded on this client.
            Player player = (Player) context.player().level().getEntity(payload.playerId());
            if (player == null) return;

            // The CC bit is tested before the stop bit, so a flags byte of 3 starts a CC
            // animation; only a byte of 0 reaches the skill start branch.
            if (payload.isCCAnimation()) {
                AnimationManager.startCCAnimation(player, payload.animationId(), payload.speed());
            } else if (payload.isStopAnimation()) {
                AnimationManager.stopRemoteSkillAnimation(player);
            } else {
                AnimationManager.startRemoteSkillAnimation(player, payload.animationId(), payload.speed());
            }
        }
    }

    /**
     * Before sending, a sitting target is made to stand through toggleSit; the same payload then
     * goes to the target and to every player tracking it.
     */
    public static void sendCCAnimation(ServerPlayer target, Identifier animationId, float speed) {
        var payload = new SendAnimationPayloadS2C(target.getId(), animationId, FLAG_CC_TYPE, speed);
        PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.get(target);
        if (stance.isSitting()) stance.toggleSit();
        ServerPlayNetworking.send(target, payload);
        PlayerLookup.tracking(target).forEach(p -> ServerPlayNetworking.send(p, payload));
    }
}
