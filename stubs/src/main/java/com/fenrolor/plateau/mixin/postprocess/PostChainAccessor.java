// Stand-in for Plateau's PostChainAccessor (com.fenrolor.plateau.mixin.postprocess.PostChainAccessor): accessor mixin for a PostChain's passes.
package com.fenrolor.plateau.mixin.postprocess;

import java.util.List;

import net.minecraft.client.renderer.PostPass;

/** Nothing weaves mixins here: a PostChain is only this type if the Minecraft stand-in implements it. */
public interface PostChainAccessor {
    List<PostPass> getPasses();
}
