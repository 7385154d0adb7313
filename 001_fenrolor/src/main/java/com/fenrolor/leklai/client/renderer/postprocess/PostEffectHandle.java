package com.fenrolor.leklai.client.renderer.postprocess;

import java.util.function.BooleanSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A post-effect layer registered with {@link PostEffectManager}: the layer, what to run when it is
 * closed, its priority (higher layers are applied first once the manager sorts them) and the condition
 * under which it is applied. A new handle has priority 0 and is always applied.
 */
@Environment(EnvType.CLIENT)
public final class PostEffectHandle {
    private final PostEffectLayer layer;
    private final Runnable onClose;
    /**
     * Priority and condition are fixed at these defaults, so every handle sorts equally and is
     * always applied.
     */
    private final int priority = 0;
    private final BooleanSupplier condition = () -> true;

    /**
     * Package-private, so only code in this package can create a handle.
     */
    PostEffectHandle(PostEffectLayer layer, Runnable onClose) {
        this.layer = layer;
        this.onClose = onClose;
    }

    public PostEffectLayer getLayer() {
        return layer;
    }

    public Runnable getOnClose() {
        return onClose;
    }

    public int getPriority() {
        return priority;
    }

    public BooleanSupplier getCondition() {
        return condition;
    }
}
