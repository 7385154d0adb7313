// Stand-in for Minecraft's ParticleGroup (net.minecraft.client.particle.ParticleGroup): the live particles of one render type; ticks them and drops the dead ones.
package net.minecraft.client.particle;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;

public abstract class ParticleGroup<P extends Particle> {
    private static final int MAX_PARTICLES = 16384;
    protected final ParticleEngine engine;
    protected final Queue<P> particles = new ArrayDeque<>();

    public ParticleGroup(ParticleEngine engine) {
        this.engine = engine;
    }

    public boolean isEmpty() { return particles.isEmpty(); }

    public int size() { return particles.size(); }

    @SuppressWarnings("unchecked")
    public void add(Particle particle) {
        if (particles.size() >= MAX_PARTICLES) particles.poll();
        particles.add((P) particle);
    }

    public void tickParticles() {
        for (P particle : particles) particle.tick();
        particles.removeIf(p -> !p.isAlive());
    }

    public abstract ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float partialTick);
}
