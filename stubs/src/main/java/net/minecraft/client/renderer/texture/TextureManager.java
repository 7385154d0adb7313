// Stand-in for Minecraft's TextureManager (net.minecraft.client.renderer.texture.TextureManager): one texture object per location, made on first request.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> byPath = new HashMap<>();

    public AbstractTexture getTexture(Identifier location) {
        return byPath.computeIfAbsent(location, SimpleTexture::new);
    }

    public void register(Identifier location, AbstractTexture texture) {
        byPath.put(location, texture);
    }
}
