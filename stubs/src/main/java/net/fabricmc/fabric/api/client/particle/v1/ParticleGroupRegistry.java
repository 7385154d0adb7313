// Stand-in for Fabric API's ParticleGroupRegistry (net.fabricmc.fabric.api.client.particle.v1.ParticleGroupRegistry): keeps the particle group factory of each particle render type.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;

import org.jspecify.annotations.Nullable;

public final class ParticleGroupRegistry {
    /** Makes the group that holds and renders the particles of one render type. */
    @FunctionalInterface
    public interface Factory {
        ParticleGroup<?> create(ParticleEngine engine);
    }

    private static final Map<ParticleRenderType, Factory> FACTORIES = new LinkedHashMap<>();

    private ParticleGroupRegistry() {}

    public static synchronized void register(ParticleRenderType renderType, Factory factory) {
        if (FACTORIES.containsKey(renderType)) throw new IllegalArgumentException("Render type already has a particle group: " + renderType);
        FACTORIES.put(renderType, factory);
    }

    public static synchronized @Nullable Factory get(ParticleRenderType renderType) {
        return FACTORIES.get(renderType);
    }

    public static synchronized Map<ParticleRenderType, Factory> getAll() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(FACTORIES));
    }
}
