// Stand-in for Minecraft's ShaderManager (net.minecraft.client.renderer.ShaderManager): post chains by id; no shader or post-effect file is read here, so a chain has no passes.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

public class ShaderManager {
    private final Map<Identifier, PostChain> postChains = new HashMap<>();

    public PostChain getPostChain(Identifier id, Set<Identifier> allowedExternalTargets) {
        return postChains.computeIfAbsent(id, k -> new PostChain(new ArrayList<>(), Set.copyOf(allowedExternalTargets)));
    }
}
