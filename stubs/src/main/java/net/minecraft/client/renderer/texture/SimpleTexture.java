// Stand-in for Minecraft's SimpleTexture (net.minecraft.client.renderer.texture.SimpleTexture): a texture named by its resource location; its image is not loaded.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class SimpleTexture extends AbstractTexture {
    private final Identifier location;

    public SimpleTexture(Identifier location) {
        this.location = location;
    }

    public Identifier location() { return location; }
}
