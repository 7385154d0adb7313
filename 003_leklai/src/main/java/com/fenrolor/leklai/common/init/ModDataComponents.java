/*
 * Registers an integer data component type under the water_purity id when the class loads, with a
 * save codec limited to 0 to 5 and a network codec.
 */
package com.fenrolor.leklai.common.init;

import com.mojang.serialization.Codec;
import com.fenrolor.leklai.Leklai;

import net.minecraft.class_2378;
import net.minecraft.class_7923;
import net.minecraft.class_9135;
import net.minecraft.class_9331;

public class ModDataComponents {

    public static final class_9331<Integer> WATER_PURITY = class_2378.method_10230(
            class_7923.field_49658, Leklai.id("water_purity"),
            class_9331.<Integer>method_57873()
                    .method_57881(Codec.intRange(0, 5))
                    .method_57882(class_9135.field_48550)
                    .method_57880());

    /**
     * Empty body: calling it only forces the class to load, so the static field above is
     * registered.
     */
    public static void init() {}
}
