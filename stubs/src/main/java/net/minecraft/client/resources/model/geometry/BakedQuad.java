// Stand-in for Minecraft's BakedQuad (net.minecraft.client.resources.model.geometry.BakedQuad): a quad's material (sprite) and tint; no vertex data is kept.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public record BakedQuad(MaterialInfo materialInfo, int tintIndex) {
    public record MaterialInfo(TextureAtlasSprite sprite) {
    }
}
