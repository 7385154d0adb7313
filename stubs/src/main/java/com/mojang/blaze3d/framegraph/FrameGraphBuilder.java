// Stand-in for Blaze3D's FrameGraphBuilder (com.mojang.blaze3d.framegraph.FrameGraphBuilder): keeps the imported targets by name; execute draws nothing.
package com.mojang.blaze3d.framegraph;

import com.mojang.blaze3d.resource.GraphicsResourceAllocator;
import com.mojang.blaze3d.resource.ResourceHandle;

import java.util.LinkedHashMap;
import java.util.Map;

public class FrameGraphBuilder {
    private final Map<String, Object> externals = new LinkedHashMap<>();
    private boolean executed;

    public <T> ResourceHandle<T> importExternal(String name, T resource) {
        // This stub only records the resource in a map keyed by name, so importing a second
        // resource under the same name replaces the first; Blaze3D instead adds each import as a
        // resource of the graph.
        externals.put(name, resource);
        return () -> resource;
    }

    public Map<String, Object> externals() { return externals; }

    public void execute(GraphicsResourceAllocator allocator) {
        executed = true;
    }
}
