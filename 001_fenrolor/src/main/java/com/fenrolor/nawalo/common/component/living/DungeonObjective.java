package com.fenrolor.nawalo.common.component.living;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * An objective the player must complete inside a dungeon.
 * Multiple objectives may be combined on a single {@link DungeonData}.
 *
 * @param type  what kind of objective this is
 * @param count how many units to complete (mobs to kill, spawners to destroy)
 * @param label human-readable description
 */
public record DungeonObjective(Type type, int count, String label) {

    public enum Type {
        /** Kill {@code count} mobs. */
        KILL_QUOTA,
        /** Destroy {@code count} spawners inside the dungeon. */
        DESTROY_SPAWNERS;

        /**
         * Decoding upper-cases the name, so "kill_quota" and "KILL_QUOTA" both map to the same
         * constant. Encoding writes lower case. An unknown name makes valueOf throw
         * IllegalArgumentException.
         */
        public static final Codec<Type> CODEC = Codec.STRING
                .xmap(s -> Type.valueOf(s.toUpperCase()), t -> t.name().toLowerCase());
    }

    public static final Codec<DungeonObjective> CODEC = RecordCodecBuilder.create(i -> i
            .group(
                    Type.CODEC.fieldOf("type").forGetter(DungeonObjective::type),
                    Codec.INT.fieldOf("count").forGetter(DungeonObjective::count),
                    Codec.STRING.optionalFieldOf("label", "").forGetter(DungeonObjective::label)
            )
            .apply(i, DungeonObjective::new));
}
