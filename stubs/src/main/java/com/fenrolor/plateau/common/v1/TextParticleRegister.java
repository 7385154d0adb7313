// Stand-in for Plateau's TextParticleRegister (com.fenrolor.plateau.common.v1.TextParticleRegister): the registered text particle types.
package com.fenrolor.plateau.common.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class TextParticleRegister {
    private static final Map<Identifier, TextParticleType> TYPES = new LinkedHashMap<>();

    private TextParticleRegister() {
    }

    public static TextParticleType registerType(TextParticleType type) {
        TYPES.put(type.id(), type);
        return type;
    }

    /** The type registered under {@code id}, or null. */
    public static TextParticleType get(Identifier id) {
        return TYPES.get(id);
    }
}
