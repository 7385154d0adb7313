// Stand-in for Minecraft's BiomeSource (net.minecraft.world.level.biome.BiomeSource): where a dimension's biomes come from, kept as its JSON type and biome id.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.resources.Identifier;

public class BiomeSource {
    public static final Codec<BiomeSource> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Identifier.CODEC.fieldOf("type").forGetter(BiomeSource::type),
            Identifier.CODEC.optionalFieldOf("biome").forGetter(BiomeSource::biome)
    ).apply(instance, BiomeSource::new));

    private final Identifier type;
    private final Optional<Identifier> biome;

    public BiomeSource(Identifier type, Optional<Identifier> biome) {
        this.type = type;
        this.biome = biome;
    }

    public Identifier type() { return type; }
    public Optional<Identifier> biome() { return biome; }
}
