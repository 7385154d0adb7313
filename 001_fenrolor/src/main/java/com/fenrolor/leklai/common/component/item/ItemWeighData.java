/*
 * Defines an item's weight as one required float read through CODEC, and builds the registry key
 * under which such entries are stored.
 */
package com.fenrolor.leklai.common.component.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.leklai.common.init.core.ModRegistryKeys;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Data-driven weight definition for an item.
 */
public record ItemWeighData(float weight) {
    /**
     * Codec for serialization. The "weight" field is required.
     */
    public static final Codec<ItemWeighData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.FLOAT.fieldOf("weight").forGetter(ItemWeighData::weight)
            ).apply(instance, ItemWeighData::new)
    );

    /**
     * Pairs the given id with the ITEM_WEIGHTS registry, so the same id gives a different key in
     * another registry.
     */
    public static ResourceKey<ItemWeighData> key(Identifier id) {
        return ResourceKey.create(ModRegistryKeys.ITEM_WEIGHTS, id);
    }
}
