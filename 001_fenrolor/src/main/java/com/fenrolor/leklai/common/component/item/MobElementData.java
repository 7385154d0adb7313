/*
 * Assigns a mob an element name and a level, both required when decoding through CODEC. The
 * element is any string, since the codec checks it against no list. Keys built here point into the
 * MOB_ELEMENTS registry.
 */
package com.fenrolor.leklai.common.component.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.leklai.common.init.core.ModRegistryKeys;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Data-driven mob element assignment.
 * Assigns an element and its level to a mob.
 */
public record MobElementData(String element, int level) {
    /**
     * Codec for serialization.
     */
    public static final Codec<MobElementData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.STRING.fieldOf("element").forGetter(MobElementData::element),
                    Codec.INT.fieldOf("level").forGetter(MobElementData::level)
            ).apply(instance, MobElementData::new)
    );

    /**
     * The same id under ITEM_WEIGHTS gives a distinct key.
     */
    public static ResourceKey<MobElementData> key(Identifier id) {
        return ResourceKey.create(ModRegistryKeys.MOB_ELEMENTS, id);
    }
}
