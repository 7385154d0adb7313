package com.fenrolor.leklai.mixin.accessor;

import java.util.List;

import net.minecraft.class_279;
import net.minecraft.class_283;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for PostChain internals needed for custom uniform updates.
 */
@Mixin(class_279.class)
public interface PostChainAccessor {
    /**
     * Get the list of post passes in this post chain.
     */
    @Accessor("field_1497")
    List<class_283> getPasses();
}
