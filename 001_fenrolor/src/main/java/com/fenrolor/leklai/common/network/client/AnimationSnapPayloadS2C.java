package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.common.animation.AnimationSyncChannel;
import com.zigythebird.playeranim.animation.PlayerAnimationController;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.NonNull;

/**
 * S2C: tick-level sync from server to client.
 * Client snaps its local animation to {@code snapToTick} to correct drift.
 *
 * <p>Routed via {@link AnimationSyncChannel} so the client resolves the correct controller: the
 * local skill controller when {@code playerId} is its own, otherwise the network controller
 * for remote replays.
 */
public record AnimationSnapPayloadS2C(
        int playerId,
        AnimationSyncChannel channel,
        Identifier animId,
        float snapToTick
) implements CustomPacketPayload {

    public static final Type<AnimationSnapPayloadS2C> ID = new Type<>(Leklai.id("animation_snap"));

    public static final StreamCodec<FriendlyByteBuf, AnimationSnapPayloadS2C> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,             AnimationSnapPayloadS2C::playerId,
            AnimationSyncChannel.PACKET_CODEC, AnimationSnapPayloadS2C::channel,
            Identifier.STREAM_CODEC,         AnimationSnapPayloadS2C::animId,
            ByteBufCodecs.FLOAT,               AnimationSnapPayloadS2C::snapToTick,
            AnimationSnapPayloadS2C::new
    );

    @Override
    public @NonNull Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static final class Receiver implements ClientPlayNetworking.PlayPayloadHandler<AnimationSnapPayloadS2C> {
        @Override
        public void receive(AnimationSnapPayloadS2C payload, ClientPlayNetworking.Context context) {
            Player player = (Player) context.player().level().getEntity(payload.playerId());
            if (!(player instanceof AbstractClientPlayer cp)) return;

            // Mirror receiver routing: SKILL on the source's own client → local skill controller;
            // SKILL anywhere else → playerId-keyed network controller; CC/STANCE → their dedicated slots.
            boolean isSelfSkill = payload.channel() == AnimationSyncChannel.SKILL
                    && cp.getId() == context.player().getId();

            // The switch covers every channel, so adding a new AnimationSyncChannel value makes
            // this stop compiling until it is routed.
            PlayerAnimationController controller = switch (payload.channel()) {
                case SKILL -> isSelfSkill
                        ? AnimationManager.getSkillController(cp)
                        : AnimationManager.getNetworkController(cp);
                case CC     -> AnimationManager.getCCController(cp);
                case STANCE -> AnimationManager.getStanceTransitionController(cp);
            };
            // No controller means nothing is playing on that slot for this player, so there is
            // nothing to correct.
            if (controller == null) return;

            Leklai.LOGGER.debug("[AnimSnap] snap {} → {} layer tick={} anim={}",
                    cp.getName().getString(),
                    isSelfSkill ? "SKILL" : (payload.channel() == AnimationSyncChannel.SKILL ? "NETWORK" : payload.channel().name()),
                    payload.snapToTick(), payload.animId());
            // Restarts animId at snapToTick; a fractional value such as 12.5 lands mid-tick.
            controller.triggerAnimation(payload.animId(), payload.snapToTick());
        }
    }
}
