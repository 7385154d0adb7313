package com.fenrolor.leklai.client.renderer.postprocess;

import com.mojang.blaze3d.resource.CrossFrameResourcePool;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;

/**
 * Static manager that holds the registered {@link PostEffectHandle}s and applies their layers
 * in priority order, sharing one cross-frame resource pool.
 */
@Environment(EnvType.CLIENT)
public final class PostEffectManager {

    /**
     * The pool is created once and shared by every layer for the whole client session. closeAll
     * closes it.
     */
    private static final CrossFrameResourcePool POOL = new CrossFrameResourcePool(3);
    private static final List<PostEffectHandle> HANDLES = new ArrayList<>();

    private PostEffectManager() {
    }

    public static PostEffectHandle register(PostEffectLayer layer, Runnable onClose) {
        PostEffectHandle handle = new PostEffectHandle(layer, onClose);
        HANDLES.add(handle);
        return handle;
    }

    /**
     * Re-sorts the handle list by priority (highest first).
     */
    static void resort() {
        // Highest priority comes first. List.sort is stable, so equal priorities keep their
        // registration order. register does not call this, so new handles stay in insertion order
        // until the next resort.
        HANDLES.sort(Comparator.comparingInt(PostEffectHandle::getPriority).reversed());
    }

    /**
     * Unregisters a specific layer handle.
     *
     * @param handle the handle returned by {@link #register}
     */
    static void unregister(PostEffectHandle handle) {
      // onClose runs only when the handle was actually in the list, so a second unregister does
      // not run it again.
      if (HANDLES.remove(handle)) {
        handle.getOnClose().run();
      }
    }

    /**
     * Applies all layers whose {@link PostEffectHandle#getCondition()} is {@code true},
     * in the current list order (highest priority first once sorted).
     *
     * @param mc          the Minecraft instance
     * @param partialTick the partial tick for interpolation
     */
    public static void applyAll(Minecraft mc, float partialTick) {
        // Iterating an ArrayList is fail-fast. Registering or unregistering from inside a layer's
        // apply or condition throws ConcurrentModificationException.
        for (PostEffectHandle handle : HANDLES) {
            if (!handle.getCondition().getAsBoolean()) continue;
            handle.getLayer().apply(mc, partialTick, POOL);
        }
        // endFrame runs once per call, even when no layer's condition held.
        POOL.endFrame();
    }

    /**
     * Closes every registered handle and the resource pool.
     */
    public static void closeAll() {
      for (PostEffectHandle handle : HANDLES) {
        handle.getOnClose().run();
      }
      POOL.close();
    }
}
