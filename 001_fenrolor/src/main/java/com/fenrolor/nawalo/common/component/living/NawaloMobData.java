package com.fenrolor.nawalo.common.component.living;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;

import net.minecraft.resources.Identifier;

/**
 * Immutable stat configuration for a Nawalo mob.
 *
 * @param entityType   source entity type (e.g. {@code minecraft:wolf})
 * @param level        base level
 * @param exp          EXP value
 * @param classExp     class EXP value
 * @param strength     STR base
 * @param agility      AGI base
 * @param vitality     VIT base
 * @param intelligence INT base
 * @param dexterity    DEX base
 * @param luck         LUK base
 */
public record NawaloMobData(
        Identifier entityType,
        int level, int exp, int classExp,
        int strength, int agility, int vitality, int intelligence, int dexterity, int luck
) {
    /**
     * entity_type, level, exp and class_exp are required. The six stats default to 0 when absent.
     */
    public static final Codec<NawaloMobData> CODEC = RecordCodecBuilder.create(i -> i
            .group(
                    Identifier.CODEC.fieldOf("entity_type").forGetter(NawaloMobData::entityType),
                    Codec.INT.fieldOf("level").forGetter(NawaloMobData::level),
                    Codec.INT.fieldOf("exp").forGetter(NawaloMobData::exp),
                    Codec.INT.fieldOf("class_exp").forGetter(NawaloMobData::classExp),
                    Codec.INT.optionalFieldOf("strength", 0).forGetter(NawaloMobData::strength),
                    Codec.INT.optionalFieldOf("agility", 0).forGetter(NawaloMobData::agility),
                    Codec.INT.optionalFieldOf("vitality", 0).forGetter(NawaloMobData::vitality),
                    Codec.INT.optionalFieldOf("intelligence", 0).forGetter(NawaloMobData::intelligence),
                    Codec.INT.optionalFieldOf("dexterity", 0).forGetter(NawaloMobData::dexterity),
                    Codec.INT.optionalFieldOf("luck", 0).forGetter(NawaloMobData::luck)
            )
            .apply(i, NawaloMobData::new));

    /** Creates a builder. @param minecraftId vanilla entity path, e.g. {@code "wolf"} */
    public static Builder of(String minecraftId) { return new Builder(Identifier.withDefaultNamespace(minecraftId)); }
    /** Creates a builder with an explicit entity-type Identifier. */
    public static Builder of(Identifier entityType) { return new Builder(entityType); }

    public static final class Builder {
        private final Identifier entityType;
        /**
         * The builder defaults level to 1, but data decoded through CODEC must give a level
         * explicitly.
         */
        private int level = 1, exp = 0, classExp = 0;
        /**
         * Stats default to 0, the same as the codec defaults.
         */
        private int str, agi, vit, intel, dex, luk;

        /**
         * A null entity type fails here at once, not later at build().
         */
        private Builder(Identifier entityType) { this.entityType = Objects.requireNonNull(entityType); }

        public Builder level(int v)              { this.level = v;    return this; }
        /**
         * Both values are set together, and the class EXP comes second.
         */
        public Builder exp(int exp, int cls)     { this.exp = exp; this.classExp = cls; return this; }
        public Builder str(int v)                { this.str   = v;   return this; }
        public Builder agi(int v)                { this.agi   = v;   return this; }
        public Builder vit(int v)                { this.vit   = v;   return this; }
        public Builder intel(int v)              { this.intel = v;   return this; }
        public Builder dex(int v)                { this.dex   = v;   return this; }
        public Builder luk(int v)                { this.luk   = v;   return this; }

        public NawaloMobData build() {
            // Arguments must follow the record component order. The stats are all int, so swapping
            // two still compiles.
            return new NawaloMobData(entityType, level, exp, classExp,
                    str, agi, vit, intel, dex, luk);
        }
    }
}
