/*
 * Draws the thunder spark particles of this group as custom geometry under the lightning render
 * type. The returned callback submits one geometry batch with a fresh identity PoseStack. Every
 * particle writes its vertices into that batch's buffer, using the camera and partial tick
 * captured when the render state was extracted.
 */
package com.fenrolor.leklai.client.particle.state;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fenrolor.leklai.client.particle.ThunderSparkParticle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Camera;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;

import org.jspecify.annotations.NonNull;

@Environment(EnvType.CLIENT)
public class SparkParticleGroup extends ParticleGroup<ThunderSparkParticle> {
    public SparkParticleGroup(ParticleEngine particleEngine) {
        super(particleEngine);
    }
    @Override
    public @NonNull ParticleGroupRenderState extractRenderState(Frustum frustum, @NonNull Camera camera, float partialTick) {
        return ((submitNodeCollector, cameraRenderState) -> {
            PoseStack poseStack = new PoseStack();
            // All particles share one submission and one buffer; each one's extract receives the
            // same PoseStack and must place its own vertices.
            submitNodeCollector.submitCustomGeometry(poseStack, RenderTypes.lightning(), (pose,buffer) -> {
                particles.forEach(particle -> particle.extract(buffer,poseStack,camera,partialTick));
            });
        });
    }
}
