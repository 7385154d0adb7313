/*
 * Draws the ThunderSparkParticle instances held in field_62620 as one batch, following the same
 * path as the cube spark group. The returned lambda runs later: it makes a pose stack, gets one
 * buffer of the class_12249.method_76003 layer from the collector, and has each particle write
 * into it with the captured camera and alpha.
 */
package com.fenrolor.leklai.client.particle.state;

import com.fenrolor.leklai.client.particle.ThunderSparkParticle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11938;
import net.minecraft.class_11942;
import net.minecraft.class_12249;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4604;
import net.minecraft.class_702;

import org.jetbrains.annotations.NotNull;

@Environment(EnvType.CLIENT)
public class SparkParticleGroup extends class_11938<ThunderSparkParticle> {
    public SparkParticleGroup(class_702 particleEngine) {
        super(particleEngine);
    }
    @NotNull
    @Override
    public class_11942 method_74276(class_4604 frustum, class_4184 camera, float alpha) {
        return (submitNodeCollector, cameraRenderState) -> {
            // The stack is fresh on every run of the lambda, and every spark in this pass shares
            // it, so pushes made by one particle must be undone before the next.
            class_4587 poseStack = new class_4587();
            submitNodeCollector.method_73483(poseStack, class_12249.method_76003(), (pose, buffer) -> {
                // All sparks go into this single buffer, in field_62620's iteration order.
                this.field_62620.forEach(particle -> particle.extract(buffer, poseStack, camera, alpha));
            });
        };
    }
}
