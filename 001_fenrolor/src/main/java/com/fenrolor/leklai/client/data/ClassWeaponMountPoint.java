/*
 * Mount points for a class weapon, only BODY, with a string codec.
 */
package com.fenrolor.leklai.client.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Locale;

public enum ClassWeaponMountPoint {
    BODY;

    // Case-insensitive, like the sway preset codec
    public static final Codec<ClassWeaponMountPoint> CODEC = Codec.STRING.comapFlatMap(
            s -> {
                // Decoding trims and upper-cases before valueOf, so " Body " becomes BODY. Unknown
                // names yield an error result rather than an exception, and encoding writes
                // "body".
                try { return DataResult.success(valueOf(s.trim().toUpperCase(Locale.ROOT))); }
                catch (IllegalArgumentException e) { return DataResult.error(() -> "Unknown mount point: " + s); }
            },
            p -> p.name().toLowerCase(Locale.ROOT)
    );
}
