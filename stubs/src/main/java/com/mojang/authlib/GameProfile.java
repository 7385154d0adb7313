// Stand-in for authlib's GameProfile (com.mojang.authlib.GameProfile): a player's UUID and name.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
    /** Old accessor names. */
    public UUID getId() { return id; }

    public String getName() { return name; }
}
