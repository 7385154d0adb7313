// Stand-in for Minecraft's FeatureRenderDispatcher (net.minecraft.client.renderer.feature.FeatureRenderDispatcher): rendering the features runs the submitted geometry callbacks into a vertex counter and clears the storage; nothing is drawn.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.client.renderer.SubmitNodeStorage;

public class FeatureRenderDispatcher {
    private final SubmitNodeStorage submitNodeStorage = new SubmitNodeStorage();

    public SubmitNodeStorage getSubmitNodeStorage() { return submitNodeStorage; }

    public void renderAllFeatures() {
        // Only custom geometry runs, unlike Minecraft's full render.
        for (SubmitNodeStorage.CustomGeometrySubmit submit : submitNodeStorage.customGeometry()) {
            submit.renderer().render(submit.pose(), new BufferBuilder());
        }
        submitNodeStorage.clear();
    }
}
