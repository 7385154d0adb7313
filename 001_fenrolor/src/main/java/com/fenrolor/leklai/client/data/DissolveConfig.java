package com.fenrolor.leklai.client.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Per-profile dissolve animation settings.
 *
 * {@code animDuration}: duration of the dissolve animation.
 * {@code idleTimeout}:  idle time before auto-transition; negative = never auto.
 */
public record DissolveConfig(float animDuration, float idleTimeout) {

    /**
     * Missing keys decode to 1.0 and -1.0, the same values as PERSISTENT, not DEFAULT. So
     * "dissolve": {} never times out.
     */
    public static final Codec<DissolveConfig> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.FLOAT.optionalFieldOf("anim_duration", 1.0f).forGetter(DissolveConfig::animDuration),
                    Codec.FLOAT.optionalFieldOf("idle_timeout", -1.0f).forGetter(DissolveConfig::idleTimeout)
            ).apply(instance, DissolveConfig::new)
    );

    /** 1.0 dissolve duration, 8.0 idle timeout. */
    public static final DissolveConfig DEFAULT    = new DissolveConfig(1.0f,  8.0f);
    /** Snappy 0.3 dissolve duration, no auto-dissolve. */
    public static final DissolveConfig INSTANT    = new DissolveConfig(0.3f, -1.0f);
    /** Standard dissolve duration, no auto-timeout. */
    public static final DissolveConfig PERSISTENT = new DissolveConfig(1.0f, -1.0f);
}
