/*
 * Pairs an element name with a level. It has a key helper for ModRegistryKeys.MOB_ELEMENTS, a
 * CODEC that requires both fields in data, and a STREAM_CODEC that writes element first and level
 * second.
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

public record MobElementData(String element, int level) {

    public static class_5321<MobElementData> key(class_2960 id) {
        return class_5321.method_29179(ModRegistryKeys.MOB_ELEMENTS, id);
    }

    /**
     * Any string decodes as the element, since nothing here matches it against a list; level may
     * be any int, zero or negative included.
     */
    public static final Codec<MobElementData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("element").forGetter(MobElementData::element),
            Codec.INT.fieldOf("level").forGetter(MobElementData::level)
    ).apply(instance, MobElementData::new));

    public static final class_9139<class_2540, MobElementData> STREAM_CODEC = class_9139.method_56435(
            class_9135.field_48554, MobElementData::element,
            class_9135.field_49675, MobElementData::level,
            MobElementData::new
    );
}
