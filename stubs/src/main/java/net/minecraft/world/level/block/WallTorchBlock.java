// Stand-in for Minecraft's WallTorchBlock (net.minecraft.world.level.block.WallTorchBlock): a torch on a wall, facing away from it.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class WallTorchBlock extends Block {
    /**
     * Values here run north, south, west, east; Minecraft's horizontal facing runs north, east,
     * south, west, so cycling goes another way.
     */
    public static final EnumProperty<Direction> FACING = EnumProperty.create("facing", Direction.class, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final MapCodec<WallTorchBlock> CODEC = simpleCodec(WallTorchBlock::new);

    public WallTorchBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends WallTorchBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
