// Stand-in for Plateau's PostEffectManager (com.fenrolor.plateau.client.v1.postprocess.PostEffectManager): the registered post effects.
package com.fenrolor.plateau.client.v1.postprocess;

import com.mojang.blaze3d.resource.GraphicsResourceAllocator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public final class PostEffectManager {
    private static final List<Registration> EFFECTS = new ArrayList<>();

    private PostEffectManager() {
    }

    /** Keeps an effect: {@code apply} runs once per frame after the level is drawn, {@code close} frees it. */
    public static void register(PostEffect apply, Runnable close) {
        EFFECTS.add(new Registration(apply, close));
    }

    /** Runs every registered effect, in registration order. */
    public static void applyAll(Minecraft minecraft, float partialTick, GraphicsResourceAllocator allocator) {
        for (Registration effect : List.copyOf(EFFECTS)) effect.apply().apply(minecraft, partialTick, allocator);
    }

    /** Closes every registered effect. */
    public static void closeAll() {
        for (Registration effect : List.copyOf(EFFECTS)) effect.close().run();
    }

    @FunctionalInterface
    public interface PostEffect {
        void apply(Minecraft minecraft, float partialTick, GraphicsResourceAllocator allocator);
    }

    private record Registration(PostEffect apply, Runnable close) {
    }
}
