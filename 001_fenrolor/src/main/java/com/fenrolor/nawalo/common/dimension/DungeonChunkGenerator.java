/*
 * Generates a dimension whose chunks stay completely empty. Every generation stage is overridden
 * to do nothing: structures, carvers, surface, noise filling and initial mob spawning. Natural
 * spawn lists come back empty as well. Only the biome source is configurable, serialized under
 * "biome_source". Heights are fixed constants, so the dimension spans 384 blocks upward from Y
 * -64.
 */
package com.fenrolor.nawalo.common.dimension;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.jspecify.annotations.NonNull;

public final class DungeonChunkGenerator extends ChunkGenerator {
    /**
     * Round-trips only the biome source: decoding builds a generator from it, and encoding reads
     * it back from the inherited biomeSource field.
     */
    public static final MapCodec<DungeonChunkGenerator> CODEC = BiomeSource.CODEC
            .fieldOf("biome_source")
            .xmap(DungeonChunkGenerator::new, g -> g.biomeSource);

    public DungeonChunkGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    @Override
    protected @NonNull MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public void createStructures(@NonNull RegistryAccess registryAccess, @NonNull ChunkGeneratorStructureState structureState, @NonNull StructureManager structureManager, @NonNull ChunkAccess chunk, @NonNull StructureTemplateManager templateManager, @NonNull ResourceKey<Level> dimension) {
        // no structures
    }

    @Override
    public void applyCarvers(@NonNull WorldGenRegion level, long seed, @NonNull RandomState random, @NonNull BiomeManager biomeManager, @NonNull StructureManager structureManager, @NonNull ChunkAccess chunk) {
        // no carving
    }

    @Override
    public void buildSurface(@NonNull WorldGenRegion region, @NonNull StructureManager structureManager, @NonNull RandomState random, @NonNull ChunkAccess chunk) {
        // no surface
    }

    @Override
    public void spawnOriginalMobs(@NonNull WorldGenRegion region) {
        // no mob spawning
    }

    @Override
    public int getGenDepth() {
        // Together with getMinY this sets the vertical span from -64 up to 320 (-64 + 384).
        return 384;
    }

    @Override
    public @NonNull CompletableFuture<ChunkAccess> fillFromNoise(@NonNull Blender blender, @NonNull RandomState randomState, @NonNull StructureManager structureManager, @NonNull ChunkAccess chunk) {
        // Truly empty chunks — return as-is, no terrain filling
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public int getSeaLevel() {
        // Sea level sits one block above the minimum Y.
        return -63;
    }

    @Override
    public int getMinY() {
        return -64;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.@NonNull Types heightmap, @NonNull LevelHeightAccessor heightAccessor, @NonNull RandomState random) {
        // Base height is a fixed 0 for every column and heightmap type, not measured from chunk
        // contents.
        return 0;
    }

    @Override
    public @NonNull NoiseColumn getBaseColumn(int x, int z, @NonNull LevelHeightAccessor heightAccessor, @NonNull RandomState random) {
        // An empty column starting at Y 0 with no block states, consistent with the unfilled
        // chunks.
        return new NoiseColumn(0, new BlockState[0]);
    }

    @Override
    public void addDebugScreenInfo(@NonNull List<String> info, @NonNull RandomState random, @NonNull BlockPos pos) {

    }

    @Override
    public @NonNull WeightedList<MobSpawnSettings.SpawnerData> getMobsAt(@NonNull Holder<Biome> biome, @NonNull StructureManager structureManager, @NonNull MobCategory category, @NonNull BlockPos pos) {
        // No mob category has natural spawn entries anywhere in this dimension.
        return WeightedList.of();
    }
}
