// Stand-in for Fabric API's KeyMappingHelper (net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper): keeps the mods' key mappings for the options screen and input handling.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();

    private KeyMappingHelper() {}

    /** Adds the key mapping and returns it. */
    public static synchronized KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        Objects.requireNonNull(keyMapping, "keyMapping");
        // Fabric API also refuses a second key mapping with the same name; this stub refuses only
        // one that is equal to a mapping already added.
        if (KEY_MAPPINGS.contains(keyMapping)) throw new IllegalArgumentException("Key mapping is already registered: " + keyMapping);
        KEY_MAPPINGS.add(keyMapping);
        return keyMapping;
    }
}
