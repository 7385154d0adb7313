/*
 * Decodes animation play and stop signals on the client and sends each one to a controller chosen
 * by channel: the network controller for SKILL, the CC controller for CC and the stance transition
 * controller for STANCE. The play and stop factories build the two kinds of payload. The handler
 * returns without action when the entity is not a client player or the chosen controller is null.
 * The channels differ in which fields they use: only SKILL uses startFromTick, SKILL and CC apply
 * speed and try a fade on stop, and STANCE ignores speed and stops at once.
 */
package com.fenrolor.leklai.common.network.client;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.classweapon.presentation.CombatStanceAnimation;
import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.common.animation.AnimationSyncChannel;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranimcore.animation.layered.modifier.AbstractFadeModifier;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonConfiguration;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;
import com.zigythebird.playeranimcore.easing.EasingType;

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
 * Server → client: play or stop a player animation by ID so every client sees the animation play.
 *
 * <p>When {@code play = true}, {@code animationId} is started on the controller of the given
 * {@link AnimationSyncChannel} with the given speed and start tick.
 * When {@code play = false}, the stop signal carries {@link #NO_ANIMATION} as the ID and the
 * channel's controller is faded out or stopped.
 *
 * @see AnimationManager
 */
public record AnimationPlaybackPayloadS2C(
        int playerId,
        AnimationSyncChannel channel,
        boolean play,
        Identifier animationId,
        float speed,
        int startFromTick
) implements CustomPacketPayload {

    public static final Type<AnimationPlaybackPayloadS2C> ID = new Type<>(Leklai.id("animation_playback"));
    /**
     * This id marks a stop signal. It is never played, because no stop branch reads the animation
     * id.
     */
    public static final Identifier NO_ANIMATION = Leklai.id("_none");

    /**
     * Fields are encoded in record order, with the channel going through AnimationSyncChannel's
     * own codec. Sender and receiver must keep this order.
     */
    public static final StreamCodec<FriendlyByteBuf, AnimationPlaybackPayloadS2C> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT,       AnimationPlaybackPayloadS2C::playerId,
                    AnimationSyncChannel.PACKET_CODEC, AnimationPlaybackPayloadS2C::channel,
                    ByteBufCodecs.BOOL,          AnimationPlaybackPayloadS2C::play,
                    Identifier.STREAM_CODEC,         AnimationPlaybackPayloadS2C::animationId,
                    ByteBufCodecs.FLOAT,         AnimationPlaybackPayloadS2C::speed,
                    ByteBufCodecs.VAR_INT,       AnimationPlaybackPayloadS2C::startFromTick,
                    AnimationPlaybackPayloadS2C::new
            );

    public static AnimationPlaybackPayloadS2C play(int playerId, AnimationSyncChannel channel,
                                                   Identifier animationId, float speed, int startFromTick) {
        return new AnimationPlaybackPayloadS2C(playerId, channel, true, animationId, speed, startFromTick);
    }

    /**
     * Speed 1.0 and tick 0 only fill the record so the codec has a value to write. No stop branch
     * reads the speed, tick or id.
     */
    public static AnimationPlaybackPayloadS2C stop(int playerId, AnimationSyncChannel channel) {
        return new AnimationPlaybackPayloadS2C(playerId, channel, false, NO_ANIMATION, 1.0f, 0);
    }

    @Override public @NonNull Type<? extends CustomPacketPayload> type() { return ID; }

    public static final class Receiver implements ClientPlayNetworking.PlayPayloadHandler<AnimationPlaybackPayloadS2C> {
        @Override
        public void receive(AnimationPlaybackPayloadS2C payload, ClientPlayNetworking.Context context) {
            // getEntity returns null when the id is not loaded on this client. The instanceof test
            // then rejects it, and it also rejects players that are not AbstractClientPlayer.
            Player player = (Player) context.player().level().getEntity(payload.playerId());
            if (!(player instanceof AbstractClientPlayer cp)) return;

            switch (payload.channel()) {
                case SKILL -> {
                    PlayerAnimationController c = AnimationManager.getNetworkController(cp);
                    if (c == null) return;
                    if (payload.play()) {
                        // Stop stance immediately so skill plays at full priority
                        CombatStanceAnimation.stopStanceAnimationImmediate(cp);
                        // Apply the requested playback speed
                        AnimationManager.applySpeed(c, payload.speed());
                        // The stance is stopped and the speed applied before the animation starts,
                        // so the animation begins at the requested speed. startFromTick is passed
                        // on only on this channel.
                        AnimationManager.startNetworkAnimation(c, payload.animationId(),
                                3, payload.startFromTick());
                        // SKILL uses the VANILLA first-person mode, while CC and STANCE use
                        // THIRD_PERSON_MODEL.
                        c.setFirstPersonMode(FirstPersonMode.VANILLA);
                    } else {
                        AnimationManager.clearSpeed(c);
                        // Try smooth fade before hard stop
                        boolean fading = AnimationManager.liveAnimFadeOut(c,
                                6, c::stop);
                        // liveAnimFadeOut gets c::stop as its callback. When it returns false,
                        // meaning no fade began, the controller is stopped here at once, so the
                        // stop still happens.
                        if (!fading) c.stop();
                    }
                }
                case CC -> {
                    PlayerAnimationController c = AnimationManager.getCCController(cp);
                    if (c == null) return;
                    if (payload.play()) {
                        AnimationManager.applySpeed(c, payload.speed());
                        // CC always starts from tick 0 and ignores the payload's startFromTick.
                        AnimationManager.startNetworkAnimation(c, payload.animationId(),
                                3, 0);
                        c.setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL);
                    } else {
                        AnimationManager.clearSpeed(c);
                        boolean fading = AnimationManager.liveAnimFadeOut(c,
                                6, c::stop);
                        if (!fading) c.stop();
                    }
                }
                case STANCE -> {
                    PlayerAnimationController c = AnimationManager.getStanceTransitionController(cp);
                    if (c == null) return;
                    if (payload.play()) {
                        // Clear speed in case skill set it on this controller slot
                        AnimationManager.clearSpeed(c);
                        // Replaces whatever this controller is playing, using a fade-in built with
                        // 0 and LINEAR easing. The payload's speed and startFromTick are not used
                        // on this channel.
                        c.replaceAnimationWithFade(
                                AbstractFadeModifier.standardFadeIn(0, EasingType.LINEAR),
                                payload.animationId());
                        c.setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL);
                        c.setFirstPersonConfiguration(new FirstPersonConfiguration(
                                true, true, true, true, true));
                    } else {
                        // Unlike SKILL and CC, STANCE stops at once, with no fade attempt and no
                        // speed reset.
                        c.stop();
                    }
                }
            }
        }
    }
}
