/*
 * Holds display settings for a resource type, decoded from data by CODEC and addressed through key
 * in the resource-type registry.
 */
package com.fenrolor.leklai.common.component.living;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.leklai.common.init.ModRegistryKeys;

import net.minecraft.class_2960;
import net.minecraft.class_5321;

public record ResourceTypeData(
        int color,           // Main UI color
        int colorGlow,       // Color for glow effect
        String displayName   // Display name
) {
    public static class_5321<ResourceTypeData> key(class_2960 id){
        return class_5321.method_29179(ModRegistryKeys.RESOURCE_TYPES, id);
    }

    /**
     * All three fields are required with no defaults, so a file missing any of them fails to
     * decode.
     */
    public static final Codec<ResourceTypeData> CODEC = RecordCodecBuilder.create(instance ->
        instance.group(
            Codec.INT.fieldOf("color").forGetter(ResourceTypeData::color),
            Codec.INT.fieldOf("color_glow").forGetter(ResourceTypeData::colorGlow),
            Codec.STRING.fieldOf("display_name").forGetter(ResourceTypeData::displayName)
        ).apply(instance, ResourceTypeData::new)
    );
}
