// Stand-in for Minecraft's StructureTemplate (net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate): a saved box of blocks and its jigsaw connectors, placed into a level for real.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private final List<JigsawBlockInfo> jigsaws = new ArrayList<>();
    private Vec3i size = Vec3i.ZERO;

    public Vec3i getSize() { return size; }

    public List<StructureBlockInfo> blocks() { return blocks; }

    /** The jigsaw connectors, moved by the rotation and then by the offset. */
    public List<JigsawBlockInfo> getJigsaws(BlockPos offset, Rotation rotation) {
        List<JigsawBlockInfo> list = new ArrayList<>();
        for (JigsawBlockInfo j : jigsaws) {
            BlockPos p = rotation.rotate(j.info().pos()).offset(offset);
            list.add(new JigsawBlockInfo(new StructureBlockInfo(p, j.info().state(), j.info().nbt()), j.jointType(), j.name(), j.pool(), j.target(), j.placementPriority(), j.selectionPriority()));
        }
        return list;
    }

    /** Sets the template's blocks into the level at {@code pos}, turned by the settings' rotation; false when the template is empty. */
    public boolean placeInWorld(Level level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        Rotation rotation = settings.getRotation();
        for (StructureBlockInfo info : blocks) {
            // Only the position is turned: each block state is set unrotated, while Minecraft also
            // rotates each state and runs the settings' processors.
            level.setBlock(rotation.rotate(info.pos()).offset(pos), info.state(), flags);
        }
        return true;
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }

    public record JigsawBlockInfo(StructureBlockInfo info, JointType jointType, Identifier name, ResourceKey<StructureTemplatePool> pool,
                                  Identifier target, int placementPriority, int selectionPriority) {
    }

    public enum JointType {
        ROLLABLE,
        ALIGNED
    }
}
