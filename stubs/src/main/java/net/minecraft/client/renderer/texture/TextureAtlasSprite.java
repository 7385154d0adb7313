// Stand-in for Minecraft's TextureAtlasSprite (net.minecraft.client.renderer.texture.TextureAtlasSprite): a named sprite in an atlas with its UV bounds.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureAtlasSprite {
    private final Identifier atlasLocation;
    private final Identifier name;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    /**
     * UV bounds are passed in here; Minecraft's sprite derives them from its place and size in the
     * atlas.
     */
    public TextureAtlasSprite(Identifier atlasLocation, Identifier name, float u0, float u1, float v0, float v1) {
        this.atlasLocation = atlasLocation;
        this.name = name;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    public Identifier atlasLocation() { return atlasLocation; }

    public Identifier name() { return name; }
}
