// Stand-in for Minecraft's PostPass (net.minecraft.client.renderer.PostPass): a post pass with its named uniform buffers; runs no shader.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.util.HashMap;
import java.util.Map;

public class PostPass implements AutoCloseable {
    private final String name;
    private final Map<String, GpuBuffer> customUniforms = new HashMap<>();

    public PostPass(String name, Map<String, GpuBuffer> customUniforms) {
        this.name = name;
        this.customUniforms.putAll(customUniforms);
    }

    public String name() { return name; }

    @Override
    public void close() {
        customUniforms.values().forEach(GpuBuffer::close);
    }
}
