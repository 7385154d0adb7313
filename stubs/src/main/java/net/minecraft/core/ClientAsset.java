// Stand-in for Minecraft's ClientAsset (net.minecraft.core.ClientAsset): an asset the client loads by id (e.g. a skin texture).
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    Identifier id();

    interface Texture extends ClientAsset {
        Identifier texturePath();
    }

    /** A texture in the resource packs: {@code <ns>:textures/<path>.png}. */
    record ResourceTexture(Identifier id, Identifier texturePath) implements Texture {
        public ResourceTexture(Identifier id) {
            this(id, id.withPath(p -> "textures/" + p + ".png"));
        }
    }
}
