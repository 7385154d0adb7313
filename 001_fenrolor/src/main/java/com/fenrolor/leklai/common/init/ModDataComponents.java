/*
 * Registers two integer item data components, water purity and food spoilage, in the built-in data
 * component registry as soon as the class loads. Each is saved through a range-checked codec and
 * synced to clients as a var-int.
 */
package com.fenrolor.leklai.common.init;

import com.mojang.serialization.Codec;
import com.fenrolor.leklai.Leklai;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;

/**
 * The persistent codecs reject values outside their range when saving or loading, while the
 * VAR_INT network codec does no range check.
 */
public class ModDataComponents {
    // Water purity value, range 0-5
    public static final DataComponentType<Integer> WATER_PURITY = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE,
            Leklai.id("water_purity"),
            DataComponentType.<Integer>builder()
                    .persistent(Codec.intRange(0, 5))
                    .networkSynchronized(ByteBufCodecs.VAR_INT)
                    .build()
    );
    // Food spoilage counter, non-negative
    public static final DataComponentType<Integer> FOOD_SPOILAGE = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE,
            Leklai.id("food_spoilage"),
            DataComponentType.<Integer>builder()
                    .persistent(Codec.intRange(0, Integer.MAX_VALUE))
                    .networkSynchronized(ByteBufCodecs.VAR_INT)
                    .build()
    );

    /**
     * The empty body exists so that calling it loads the class, which runs the static
     * Registry.register calls; call it during mod initialisation before anything reads these
     * fields.
     */
    public static void init() {}
}
