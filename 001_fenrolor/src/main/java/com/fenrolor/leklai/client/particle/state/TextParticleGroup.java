/*
 * Holds the client's text particles; extractRenderState returns a callback that, once run, has
 * each particle draw itself through the game's shared buffer source and font, with the camera and
 * partial tick captured at extraction.
 */
package com.fenrolor.leklai.client.particle.state;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenrolor.leklai.client.particle.TextParticle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;

import org.jetbrains.annotations.NotNull;

@Environment(EnvType.CLIENT)
public class TextParticleGroup extends ParticleGroup<TextParticle> {
    public TextParticleGroup(ParticleEngine particleEngine) {
        super(particleEngine);
    }

    @Override
    public @NotNull ParticleGroupRenderState extractRenderState(final Frustum frustum, final Camera camera, final float partialTick) {
        // Nothing is drawn here: the particles collection is read only when the returned state
        // runs, not when it is created.
        return (submitNodeCollector, cameraRenderState) -> {
            Minecraft client = Minecraft.getInstance();
            // A new PoseStack on every run keeps transforms pushed by one frame's particles out of
            // the next frame.
            PoseStack poseStack = new PoseStack();
            particles.forEach(particle ->
                    particle.extract(client.renderBuffers().bufferSource(), poseStack, client.font, camera, partialTick));
        };
    }
}
