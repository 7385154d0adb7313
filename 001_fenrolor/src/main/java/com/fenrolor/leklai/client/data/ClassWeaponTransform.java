package com.fenrolor.leklai.client.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

/**
 * Weapon render transform loaded from data-driven JSON entries.
 *
 * <p>Translation is stored internally in block units and written in JSON in 1/16-block units.
 * For internal default values of {@code 0.02 / 0.34 / 0.23}, the flat list form in JSON is
 * {@code translation: [0.32, 5.44, 3.68]}.
 */
public record ClassWeaponTransform(
        float translateX,
        float translateY,
        float translateZ,
        float pitch,
        float yaw,
        float roll,
        float scaleX,
        float scaleY,
        float scaleZ) {

    /**
     * Equals what CODEC builds when all three lists are omitted: 0.32/16 = 0.02, 5.44/16 = 0.34,
     * 3.68/16 = 0.23. If one changes, change the other.
     */
    public static final ClassWeaponTransform DEFAULT = new ClassWeaponTransform(
            0.02F, 0.34F, 0.23F,
            4.0F, 180.0F, 8.0F,
            0.96F, 0.96F, 0.96F
    );

    /**
     * JSON format:
     * {@code translation: [0.32, 5.44, 3.68]}  (1/16-block offsets, divided by 16 on load)
     * {@code rotation: [4.0, 180.0, 8.0]}
     * {@code scale: [0.96, 0.96, 0.96]}
     * Missing list entries default to 0.
     */
    public static final Codec<ClassWeaponTransform> CODEC =
            RecordCodecBuilder.create(i -> i.group(
                    Codec.FLOAT.listOf()
                            .optionalFieldOf("translation", List.of(0.32F, 5.44F, 3.68F))
                            .forGetter(t -> List.of(t.translateX() * 16.0f, t.translateY() * 16.0f, t.translateZ() * 16.0f)),
                    Codec.FLOAT.listOf()
                            .optionalFieldOf("rotation", List.of(4.0F, 180.0F, 8.0F))
                            .forGetter(t -> List.of(t.pitch(), t.yaw(), t.roll())),
                    Codec.FLOAT.listOf()
                            .optionalFieldOf("scale", List.of(0.96F, 0.96F, 0.96F))
                            .forGetter(t -> List.of(t.scaleX(), t.scaleY(), t.scaleZ()))
            ).apply(i, (translation, rotation, scale) -> new ClassWeaponTransform(
                    vec(translation, 0) / 16.0f, vec(translation, 1) / 16.0f, vec(translation, 2) / 16.0f,
                    vec(rotation, 0), vec(rotation, 1), vec(rotation, 2),
                    vec(scale, 0), vec(scale, 1), vec(scale, 2)
            )));

    /**
     * Pads short lists with 0 and ignores entries past the third. An empty "scale" list therefore
     * gives scale 0 on every axis, not 1.
     */
    private static float vec(List<Float> list, int idx) {
        return idx < list.size() ? list.get(idx) : 0.0f;
    }
}
