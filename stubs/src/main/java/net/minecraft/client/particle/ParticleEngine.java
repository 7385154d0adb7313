// Stand-in for Minecraft's ParticleEngine (net.minecraft.client.particle.ParticleEngine): creating a particle calls the provider registered for its type with Fabric's ParticleProviderRegistry (given an empty sprite set: no atlas is loaded) and keeps the particle in the group of its render type (from Fabric's ParticleGroupRegistry, else a plain group); ticking ticks them. Nothing is drawn.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.particle.v1.ParticleGroupRegistry;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;

public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleRenderType, ParticleGroup<?>> groups = new LinkedHashMap<>();
    private final RandomSource random = RandomSource.create();

    @SuppressWarnings("unchecked")
    private <T extends ParticleOptions> ParticleProvider<T> provider(ParticleType<T> type) {
        return (ParticleProvider<T>) providers.computeIfAbsent(type, t -> {
            ParticleProviderRegistry.PendingParticleProvider<T> pending = ParticleProviderRegistry.getInstance().get(type);
            return pending == null ? null : pending.create(new MutableSpriteSet());
        });
    }

    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ClientLevel level = Minecraft.getInstance().level;
        ParticleProvider<ParticleOptions> provider = provider((ParticleType<ParticleOptions>) options.getType());
        if (provider == null || level == null) return null;
        Particle particle = provider.createParticle(options, level, x, y, z, xd, yd, zd, random);
        if (particle != null) add(particle);
        return particle;
    }

    public void add(Particle particle) {
        // The particle joins its group at once, even during a tick, where the game queues new
        // particles and moves them into groups on its next tick.
        groups.computeIfAbsent(particle.getGroup(), renderType -> {
            ParticleGroupRegistry.Factory factory = ParticleGroupRegistry.get(renderType);
            return factory != null ? factory.create(this) : new ParticleGroup<>(this) {
                @Override
                public ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float partialTick) {
                    return (collector, cameraState) -> {
                    };
                }
            };
        }).add(particle);
    }

    public Map<ParticleRenderType, ParticleGroup<?>> groups() { return groups; }

    public void tick() {
        groups.values().forEach(ParticleGroup::tickParticles);
    }

    public void clearParticles() { groups.clear(); }

    /** The sprites of a particle type; empty here, as no particle atlas is loaded. */
    public static class MutableSpriteSet implements SpriteSet {
        private final List<TextureAtlasSprite> sprites = new ArrayList<>();

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            // An empty set gives null here, where the game's MutableSpriteSet indexes its list and
            // throws; a lifetime of 0 counts as 1 instead of dividing by zero.
            return sprites.isEmpty() ? null : sprites.get(age * (sprites.size() - 1) / Math.max(1, lifetime));
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return sprites.isEmpty() ? null : sprites.get(random.nextInt(sprites.size()));
        }

        @Override
        public TextureAtlasSprite first() {
            return sprites.isEmpty() ? null : sprites.getFirst();
        }
    }
}
