/*
 * Defines a world-generation structure that builds a dungeon out of a jigsaw template pool chosen
 * by a dungeon data entry. The codec reads the shared structure settings, a required dungeon_id
 * and an optional max_depth, and passes them to the constructor. During generation,
 * findGenerationPoint looks up the dungeon data by id, turns its structurePool identifier into a
 * template-pool registry key and resolves that pool. It then hands the pool to JigsawPlacement,
 * starting from the chunk's centre. If either the data entry or the pool is missing, nothing is
 * placed in that chunk.
 */
package com.fenrolor.nawalo.common.structure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fenrolor.nawalo.common.component.living.DungeonData;
import com.fenrolor.nawalo.common.data.DungeonEntry;
import com.fenrolor.nawalo.common.init.NawaloStructureTypes;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasLookup;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;

import org.jspecify.annotations.NonNull;

public final class DungeonStructure extends Structure {

    /**
     * When max_depth is absent from the JSON it defaults to 30, so a definition only needs
     * dungeon_id on top of the standard settings.
     */
    public static final MapCodec<DungeonStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            settingsCodec(instance),
            Identifier.CODEC.fieldOf("dungeon_id").forGetter(d -> d.dungeonId),
            Codec.INT.optionalFieldOf("max_depth", Integer.valueOf(30)).forGetter(d -> d.maxDepth)
    ).apply(instance, DungeonStructure::new));

    private final Identifier dungeonId;
    /**
     * Passed straight to JigsawPlacement as the limit on how many jigsaw steps away from the start
     * piece can be generated.
     */
    private final int maxDepth;

    public DungeonStructure(StructureSettings settings, Identifier dungeonId, int maxDepth) {
        super(settings);
        this.dungeonId = dungeonId;
        this.maxDepth = maxDepth;
    }

    @Override
    public @NonNull StructureType<?> type() {
        return NawaloStructureTypes.DUNGEON;
    }

    @Override
    protected @NonNull Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // A null result means no entry is registered under this id; the method then returns an
        // empty Optional, so no structure is placed.
        DungeonData data = DungeonEntry.get(dungeonId);
        if (data == null) return Optional.empty();

        // Look up the jigsaw pool from the dungeon's structure pool
        ResourceKey<StructureTemplatePool> poolKey = ResourceKey.create(
                Registries.TEMPLATE_POOL, data.structurePool()
        );
        // lookupOrThrow fails only if the template-pool registry itself is absent. An unknown pool
        // key yields an empty Optional here instead.
        Optional<? extends Holder<StructureTemplatePool>> pool =
                context.registryAccess().lookupOrThrow(Registries.TEMPLATE_POOL).get(poolKey);
        if (pool.isEmpty()) return Optional.empty();

        // The x and z come from the centre of the chunk being generated; the final height is left
        // to JigsawPlacement and the WORLD_SURFACE_WG heightmap passed below.
        BlockPos pos = context.chunkPos().getMiddleBlockPosition(64);
        // Uses no named start jigsaw and no pool aliases, and keeps pieces within 128 blocks of
        // the start. The result is the placement's own Optional stub, so a failed layout also
        // produces no structure.
        return JigsawPlacement.addPieces(
                context,
                pool.get(),
                Optional.empty(),
                maxDepth,
                pos,
                false,
                Optional.of(Heightmap.Types.WORLD_SURFACE_WG),
                new JigsawStructure.MaxDistance(128),
                PoolAliasLookup.EMPTY,
                JigsawStructure.DEFAULT_DIMENSION_PADDING,
                JigsawStructure.DEFAULT_LIQUID_SETTINGS
        );
    }
}
