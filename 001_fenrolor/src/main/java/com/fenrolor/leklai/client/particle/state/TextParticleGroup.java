package com.fenrolor.leklai.client.particle.state;

import com.fenrolor.leklai.client.particle.TextParticle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11938;
import net.minecraft.class_11942;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4604;
import net.minecraft.class_702;

import org.jetbrains.annotations.NotNull;

@Environment(EnvType.CLIENT)
public class TextParticleGroup extends class_11938<TextParticle> {
    public TextParticleGroup(class_702 particleEngine) {
        super(particleEngine);
    }

    @Override
    public @NotNull class_11942 method_74276(final class_4604 frustum, final class_4184 camera, final float partialTick) {
        return (submitNodeCollector, cameraRenderState) -> {
            class_310 client = class_310.method_1551();
            class_4587 poseStack = new class_4587();
            field_62620.forEach(particle ->
                    particle.extract(client.method_22940().method_23000(), poseStack, client.field_1772, camera, partialTick));
        };
    }
}
