/*
 * Wraps one float weight with a key helper for ModRegistryKeys.ITEM_WEIGHTS, a CODEC that requires
 * a weight field in data, and a STREAM_CODEC that carries that single value.
 */
package com.fenrolor.leklai.common.component.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.leklai.common.init.ModRegistryKeys;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ItemWeighData(float weight) {
    public static class_5321<ItemWeighData> key(class_2960 id) {
        return class_5321.method_29179(ModRegistryKeys.ITEM_WEIGHTS, id);
    }

    /**
     * No range is checked, so zero or negative weights decode as written.
     */
    public static final Codec<ItemWeighData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.FLOAT.fieldOf("weight").forGetter(ItemWeighData::weight)
    ).apply(instance, ItemWeighData::new));

    public static final class_9139<class_2540, ItemWeighData> STREAM_CODEC = class_9139.method_56434(
            class_9135.field_48552, ItemWeighData::weight,
            ItemWeighData::new
    );
}
