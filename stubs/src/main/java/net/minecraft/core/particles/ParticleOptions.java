// Stand-in for Minecraft's ParticleOptions (net.minecraft.core.particles.ParticleOptions): one particle's type and parameters.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
