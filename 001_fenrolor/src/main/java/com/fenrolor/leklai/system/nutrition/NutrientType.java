/*
 * Lists every tracked nutrient with a fixed numeric id, a lowercase serialized name and a
 * category, and supplies codecs for saving and networking. CODEC reads and writes the serialized
 * name, while STREAM_CODEC sends the id through BY_ID.
 */
package com.fenrolor.leklai.system.nutrition;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.function.IntFunction;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ByIdMap;
import net.minecraft.util.StringRepresentable;

import org.jspecify.annotations.NonNull;

public enum NutrientType implements StringRepresentable {

    // Macros (7)
    PROTEIN(0, "protein", Category.MACRO),
    SATURATED_FAT(1, "saturated_fat", Category.MACRO),
    FAT(2, "fat", Category.MACRO),
    SUGAR(3, "sugar", Category.MACRO),
    STARCH(4, "starch", Category.MACRO),
    FIBER(5, "fiber", Category.MACRO),
    ALCOHOL(6, "alcohol", Category.MACRO),

    // Vitamins (13)
    VITAMIN_A(7, "vitamin_a", Category.VITAMIN),
    VITAMIN_B1(8, "vitamin_b1", Category.VITAMIN),
    VITAMIN_B2(9, "vitamin_b2", Category.VITAMIN),
    VITAMIN_B3(10, "vitamin_b3", Category.VITAMIN),
    VITAMIN_B4(11, "vitamin_b4", Category.VITAMIN),
    VITAMIN_B5(12, "vitamin_b5", Category.VITAMIN),
    VITAMIN_B6(13, "vitamin_b6", Category.VITAMIN),
    VITAMIN_B9(14, "vitamin_b9", Category.VITAMIN),
    VITAMIN_B12(15, "vitamin_b12", Category.VITAMIN),
    VITAMIN_C(16, "vitamin_c", Category.VITAMIN),
    VITAMIN_D(17, "vitamin_d", Category.VITAMIN),
    VITAMIN_E(18, "vitamin_e", Category.VITAMIN),
    VITAMIN_K(19, "vitamin_k", Category.VITAMIN),

    // Minerals (10)
    CALCIUM(20, "calcium", Category.MINERAL),
    MAGNESIUM(21, "magnesium", Category.MINERAL),
    POTASSIUM(22, "potassium", Category.MINERAL),
    COPPER(23, "copper", Category.MINERAL),
    SELENIUM(24, "selenium", Category.MINERAL),
    IRON(25, "iron", Category.MINERAL),
    PHOSPHORUS(26, "phosphorus", Category.MINERAL),
    ZINC(27, "zinc", Category.MINERAL),
    MANGANESE(28, "manganese", Category.MINERAL),
    SODIUM(29, "sodium", Category.MINERAL),

    // Liquid
    WATER(30, "water", Category.LIQUID);

    public enum Category {
        MACRO, VITAMIN, MINERAL, LIQUID
    }

    /**
     * Serialized names are also the suffix of the NZone_ keys that NutrientEffectManager saves, so
     * renaming one makes that nutrient's saved zone read back as LOW.
     */
    public static final Codec<NutrientType> CODEC = StringRepresentable.fromEnum(NutrientType::values);
    /**
     * Ids run 0 to 30 in declaration order with no gaps, as ByIdMap.continuous expects; with the
     * ZERO strategy an id outside that range decodes as PROTEIN, the id-0 entry.
     */
    private static final IntFunction<NutrientType> BY_ID = ByIdMap.continuous(NutrientType::getId, values(), ByIdMap.OutOfBoundsStrategy.ZERO);
    /**
     * The wire form is the id from getId, not the ordinal.
     */
    public static final StreamCodec<ByteBuf, NutrientType> STREAM_CODEC = ByteBufCodecs.idMapper(BY_ID, NutrientType::getId);

    private final int id;
    private final String name;
    private final Category category;

    NutrientType(int id, String name, Category category) {
        this.id = id;
        this.name = name;
        this.category = category;
    }

    public int getId() {
        return id;
    }

    public Category getCategory() {
        return category;
    }

    @Override
    public @NonNull String getSerializedName() {
        return this.name;
    }
}
