/*
 * Lists the five modes a cube spark effect can take, each with a lowercase name returned by
 * method_15434; CODEC is derived from values() and STREAM_CODEC sends a mode as its declaration
 * position.
 */
package com.fenrolor.leklai.client.particle;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_3542;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public enum CubeEmitterMode implements class_3542 {
    BURST("burst"),
    DIRECTIONAL("directional"),
    TRAIL("trail"),
    STATIONARY("stationary"),
    VACUUM("vacuum");

    public static final Codec<CubeEmitterMode> CODEC = class_3542.method_28140(CubeEmitterMode::values);
    /**
     * Decoding indexes values(), so reordering or inserting constants changes what a sent number
     * means.
     */
    public static final class_9139<ByteBuf, CubeEmitterMode> STREAM_CODEC =
            class_9135.field_48550.method_56432(i -> values()[i], Enum::ordinal);

    private final String name;

    CubeEmitterMode(String name) {
        this.name = name;
    }

    @Override
    public String method_15434() {
        return name;
    }
}
