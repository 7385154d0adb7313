// Stand-in for Minecraft's ItemStackRenderState (net.minecraft.client.renderer.item.ItemStackRenderState): the layers an item resolves to; no item models are loaded here, so layers carry no quads and submitting draws nothing.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.joml.Matrix4f;

public class ItemStackRenderState {
    private int activeLayerCount;
    private LayerRenderState[] layers = new LayerRenderState[]{new LayerRenderState()};

    public void clear() {
        for (int i = 0; i < activeLayerCount; i++) layers[i].clear();
        activeLayerCount = 0;
    }

    public boolean isEmpty() { return activeLayerCount == 0; }

    public LayerRenderState newLayer() {
        if (activeLayerCount >= layers.length) {
            int old = layers.length;
            layers = Arrays.copyOf(layers, old * 2);
            for (int i = old; i < layers.length; i++) layers[i] = new LayerRenderState();
        }
        return layers[activeLayerCount++];
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
        for (int i = 0; i < activeLayerCount; i++) {
            layers[i].submit(poseStack, collector, lightCoords, overlayCoords, outlineColor);
        }
    }

    public class LayerRenderState {
        private final List<BakedQuad> quads = new ArrayList<>();
        private final Matrix4f localTransform = new Matrix4f();
        private SpecialModelRenderer<?> specialRenderer;

        public void clear() {
            quads.clear();
            localTransform.identity();
            specialRenderer = null;
        }

        public List<BakedQuad> prepareQuadList() { return quads; }

        private void applyTransform(PoseStack.Pose pose) {
            pose.pose().mul(localTransform);
        }

        /**
         * The body is empty in this stub, so items draw nothing; vanilla submits the layer's quads
         * or its special-renderer model.
         */
        void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
        }
    }
}
