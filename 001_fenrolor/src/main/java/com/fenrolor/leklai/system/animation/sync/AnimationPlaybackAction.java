/*
 * Says whether a synced animation should start or stop.
 */
package com.fenrolor.leklai.system.animation.sync;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public enum AnimationPlaybackAction {
    PLAY,
    STOP;

    /**
     * Sent as the ordinal (PLAY 0, STOP 1), so reordering constants changes the meaning on the
     * wire.
     */
    public static final StreamCodec<ByteBuf, AnimationPlaybackAction> PACKET_CODEC =
            ByteBufCodecs.idMapper(index -> values()[index], Enum::ordinal);
}
