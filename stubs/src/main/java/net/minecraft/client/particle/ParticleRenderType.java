// Stand-in for Minecraft's ParticleRenderType (net.minecraft.client.particle.ParticleRenderType): names the group a particle is kept and drawn in.
package net.minecraft.client.particle;

public record ParticleRenderType(String name) {
    public static final ParticleRenderType SINGLE_QUADS = new ParticleRenderType("SINGLE_QUADS");
}
