// Stand-in for Minecraft's JigsawPlacement (net.minecraft.world.level.levelgen.structure.pools.JigsawPlacement): places a structure from a template pool; the stand-in places one piece picked from the start pool (no jigsaw assembly).
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.DimensionPadding;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasLookup;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class JigsawPlacement {
    private JigsawPlacement() {
    }

    /** Picks a start piece from the pool and, when generated, places its template at {@code pos}; empty if the pool has no known template. */
    public static Optional<Structure.GenerationStub> addPieces(Structure.GenerationContext context, Holder<StructureTemplatePool> startPool,
                                                               Optional<Identifier> startJigsawName, int maxDepth, BlockPos pos,
                                                               boolean useExpansionHack, Optional<Heightmap.Types> projectStartToHeightmap,
                                                               JigsawStructure.MaxDistance maxDistanceFromCenter, PoolAliasLookup aliasLookup,
                                                               DimensionPadding dimensionPadding, LiquidSettings liquidSettings) {
        // maxDepth, startJigsawName, projectStartToHeightmap, aliases and padding are ignored, so
        // pos is used as given; Minecraft can move the start onto the heightmap.
        RandomSource random = RandomSource.create(context.seed() ^ context.chunkPos().toLong());
        Optional<StructureTemplate> template = pick(context.structureTemplateManager(), startPool.value(), random);
        if (template.isEmpty()) return Optional.empty();
        StructurePlaceSettings settings = new StructurePlaceSettings().setLiquidSettings(liquidSettings);
        return Optional.of(new Structure.GenerationStub(pos, level -> template.get().placeInWorld(level, pos, pos, settings, random, Block.UPDATE_CLIENTS)));
    }

    /** Places a piece picked from the pool at {@code pos} in the level; false if none could be placed. */
    public static boolean generateJigsaw(ServerLevel level, Holder<StructureTemplatePool> startPool, Identifier target, int maxDepth,
                                         BlockPos pos, boolean keepJigsaws) {
        if (level.getServer() == null) return false;
        Optional<StructureTemplate> template = pick(level.getServer().getStructureManager(), startPool.value(), level.getRandom());
        return template.isPresent() && template.get().placeInWorld(level, pos, pos, new StructurePlaceSettings(), level.getRandom(), Block.UPDATE_CLIENTS);
    }

    private static Optional<StructureTemplate> pick(StructureTemplateManager manager, StructureTemplatePool pool, RandomSource random) {
        Identifier id = pool.getRandomTemplate(random);
        return id == null ? Optional.empty() : manager.get(id);
    }
}
