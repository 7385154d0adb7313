/*
 * Emitter modes for the cube spark particle. In data codecs each mode is written by its lowercase
 * name, and over the network by its ordinal as a var-int.
 */
package com.fenrolor.leklai.client.particle;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

public enum CubeEmitterMode implements StringRepresentable {
    BURST("burst"),
    DIRECTIONAL("directional"),
    TRAIL("trail"),
    STATIONARY("stationary"),
    VACUUM("vacuum");

    public static final Codec<CubeEmitterMode> CODEC = StringRepresentable.fromEnum(CubeEmitterMode::values);
    /**
     * Both sides must share the same constant order, since ordinal 2 always decodes as the third
     * constant, TRAIL. Inserting or reordering constants shifts the ids of those after it.
     */
    public static final StreamCodec<ByteBuf, CubeEmitterMode> STREAM_CODEC = ByteBufCodecs.VAR_INT.map(
            i -> CubeEmitterMode.values()[i],
            Enum::ordinal
    );

    private final String name;

    CubeEmitterMode(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() { return name; }
}
