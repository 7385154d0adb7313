// Stand-in for Cardinal Components' RespawnCopyStrategy (org.ladysnake.cca.api.v3.entity.RespawnCopyStrategy): whether a player
// component's data moves to the new player entity when the player respawns.
package org.ladysnake.cca.api.v3.entity;

/**
 * Lacks Cardinal Components' NEVER_COPY and INVENTORY strategies.
 */
public enum RespawnCopyStrategy {
    /** Copied on every respawn, death included. */
    ALWAYS_COPY,
    /** Copied only when nothing is lost: coming back alive (from the End), not after a death. */
    LOSSLESS_ONLY,
    /** Copied as long as the new entity plays the same character, which is always the case in this game. */
    CHARACTER;

    /** Whether the data is copied; {@code alive} is false for a respawn after death. */
    public boolean shouldCopy(boolean alive) {
        return switch (this) {
            case ALWAYS_COPY, CHARACTER -> true;
            case LOSSLESS_ONLY -> alive;
        };
    }
}
