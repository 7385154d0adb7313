// Stand-in for Fabric API's ParticleProviderRegistry (net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry): keeps the particle provider factory of each particle type.
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

import org.jspecify.annotations.Nullable;

public final class ParticleProviderRegistry {
    private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();

    /** Makes the provider of a particle type once its sprites are known. */
    @FunctionalInterface
    public interface PendingParticleProvider<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    private final Map<ParticleType<?>, PendingParticleProvider<?>> providers = new LinkedHashMap<>();

    private ParticleProviderRegistry() {}

    public static ParticleProviderRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Fabric API also has an overload that takes a ParticleProvider directly; this stub accepts
     * only the sprite-based pending form.
     */
    public synchronized <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleProvider<T> provider) {
        if (providers.containsKey(type)) throw new IllegalArgumentException("Particle type already has a provider: " + type);
        providers.put(type, provider);
    }

    /**
     * This lookup and getAll exist only in this stub; Fabric API's registry offers registration
     * alone.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends ParticleOptions> @Nullable PendingParticleProvider<T> get(ParticleType<T> type) {
        return (PendingParticleProvider<T>) providers.get(type);
    }

    public synchronized Map<ParticleType<?>, PendingParticleProvider<?>> getAll() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(providers));
    }
}
