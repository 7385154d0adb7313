// Stand-in for Minecraft's ParticleGroupRenderState (net.minecraft.client.renderer.state.level.ParticleGroupRenderState): a particle group's extracted frame, submitted to a collector.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.SubmitNodeCollector;

@FunctionalInterface
public interface ParticleGroupRenderState {
    void submit(SubmitNodeCollector collector, CameraRenderState cameraRenderState);
}
