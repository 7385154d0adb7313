/*
 * Holds two colors and a display name for a resource type. key turns an id into an entry key under
 * ModRegistryKeys.RESOURCE_TYPES, CODEC covers data files, where all three fields are required,
 * and STREAM_CODEC covers the network.
 */
package com.fenrolor.leklai.common.component.living;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.leklai.common.init.core.ModRegistryKeys;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record ResourceTypeData(
        int color,
        int colorGlow,
        String displayName
) {
    public static ResourceKey<ResourceTypeData> key(Identifier id) {
        return ResourceKey.create(ModRegistryKeys.RESOURCE_TYPES, id);
    }


    public static final Codec<ResourceTypeData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("color").forGetter(ResourceTypeData::color),
            Codec.INT.fieldOf("color_glow").forGetter(ResourceTypeData::colorGlow),
            Codec.STRING.fieldOf("display_name").forGetter(ResourceTypeData::displayName)
    ).apply(instance, ResourceTypeData::new));

    /**
     * Fields are written and read in the order color, colorGlow, displayName, so sender and
     * receiver must share this codec; the colors use fixed four-byte ints, so any int, negative
     * included, round-trips.
     */
    public static final StreamCodec<FriendlyByteBuf, ResourceTypeData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, ResourceTypeData::color,
            ByteBufCodecs.INT, ResourceTypeData::colorGlow,
            ByteBufCodecs.STRING_UTF8, ResourceTypeData::displayName,
            ResourceTypeData::new
    );
}
