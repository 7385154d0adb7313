/*
 * Says which animation controller a synced instruction or playback belongs to.
 */
package com.fenrolor.leklai.system.animation.sync;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public enum AnimationSyncChannel {
    SKILL,
    CC,
    STANCE;

    /**
     * Sent as the ordinal (SKILL 0, CC 1, STANCE 2), so only appending keeps existing ids stable.
     */
    public static final StreamCodec<ByteBuf, AnimationSyncChannel> PACKET_CODEC =
            ByteBufCodecs.idMapper(index -> values()[index], Enum::ordinal);
}
