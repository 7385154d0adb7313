// Stand-in for Minecraft's MultiBufferSource (net.minecraft.client.renderer.MultiBufferSource): hands out a vertex consumer per render type; the BufferSource's batches are counted and dropped, never drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> pending = new LinkedHashMap<>();
        private RenderType lastType;

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            lastType = type;
            return pending.computeIfAbsent(type, t -> new BufferBuilder());
        }

        /** The render types with vertices not yet ended. */
        public Map<RenderType, BufferBuilder> pending() { return pending; }

        public void endLastBatch() {
            if (lastType != null) endBatch(lastType);
            lastType = null;
        }

        public void endBatch() {
            pending.clear();
            lastType = null;
        }

        public void endBatch(RenderType type) {
            pending.remove(type);
            if (type == lastType) lastType = null;
        }
    }
}
