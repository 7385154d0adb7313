/*
 * Renders ElementalDamageParticle instances by handing the collector itself to each particle,
 * instead of one shared buffer as in the spark groups. Each particle therefore submits its own
 * draw work when the returned lambda runs, using the camera and alpha captured in method_74276.
 */
package com.fenrolor.leklai.client.particle.state;

import com.fenrolor.leklai.client.particle.ElementalDamageParticle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11938;
import net.minecraft.class_11942;
import net.minecraft.class_4184;
import net.minecraft.class_4604;
import net.minecraft.class_702;

import org.jetbrains.annotations.NotNull;

@Environment(EnvType.CLIENT)
public class ElementalDamageParticleGroup extends class_11938<ElementalDamageParticle> {

    public ElementalDamageParticleGroup(class_702 particleEngine) {
        super(particleEngine);
    }

    @NotNull
    @Override
    public class_11942 method_74276(class_4604 frustum, class_4184 camera, float alpha) {
        return (submitNodeCollector, cameraRenderState) -> {
            // No pose stack or buffer is set up here, so any transform or layer choice is left to
            // each particle's extract.
            this.field_62620.forEach(particle -> particle.extract(submitNodeCollector, camera, alpha));
        };
    }
}
