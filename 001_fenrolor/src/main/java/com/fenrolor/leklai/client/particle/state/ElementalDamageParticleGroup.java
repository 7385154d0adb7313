/*
 * Renders the elemental damage particles of this group. Unlike the spark groups, it opens no
 * shared buffer. The render state callback hands the node collector itself to each particle, so
 * every particle submits its own draw calls.
 */
package com.fenrolor.leklai.client.particle.state;

import com.fenrolor.leklai.client.particle.ElementalDamageParticle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Camera;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;

import org.jetbrains.annotations.NotNull;

@Environment(EnvType.CLIENT)
public class ElementalDamageParticleGroup extends ParticleGroup<ElementalDamageParticle> {
    public ElementalDamageParticleGroup(ParticleEngine particleEngine) {
        super(particleEngine);
    }
    @Override
    @NotNull
    public ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float partialTick) {
        // Camera and partial tick are captured from extraction, and the callback's camera render
        // state argument is not used.
        return ((submitNodeCollector, cameraRenderState) -> {
            particles.forEach(particle -> particle.extract(submitNodeCollector,camera,partialTick));
        });
    }
}
