// Stand-in for Minecraft's NoiseColumn (net.minecraft.world.level.NoiseColumn): a column of generated block states from a minimum y.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NoiseColumn {
    private final int minY;
    private final BlockState[] column;

    public NoiseColumn(int minY, BlockState[] column) {
        this.minY = minY;
        this.column = column;
    }

    public BlockState getBlock(int y) {
        int i = y - minY;
        return i >= 0 && i < column.length ? column[i] : Blocks.AIR.defaultBlockState();
    }

    public void setBlock(int y, BlockState state) {
        int i = y - minY;
        // Out-of-range y is ignored here; the game throws.
        if (i >= 0 && i < column.length) column[i] = state;
    }

    public BlockState getBlockState(BlockPos pos) { return getBlock(pos.getY()); }
}
