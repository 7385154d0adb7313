// Stand-in for Minecraft's Blocks (net.minecraft.world.level.block.Blocks): the vanilla blocks the mod names, registered in the block registry.
package net.minecraft.world.level.block;

import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

public class Blocks {
    public static final Block AIR = register("air", Block::new, BlockBehaviour.Properties.of().air());
    public static final Block STONE_BRICKS = register("stone_bricks", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F));
    public static final Block GOLD_BLOCK = register("gold_block", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(3.0F, 6.0F));
    public static final Block SNOW_BLOCK = register("snow_block", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(0.2F));
    public static final Block WHITE_CONCRETE = register("white_concrete", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(1.8F));
    public static final Block OAK_LOG = register("oak_log", Block::new, BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.0F));
    public static final Block WALL_TORCH = register("wall_torch", WallTorchBlock::new, BlockBehaviour.Properties.of().noCollision().instabreak().lightLevel(state -> 14));

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    /** A view-blocking / occlusion predicate that is always false. */
    public static boolean never(BlockState state, BlockGetter level, BlockPos pos) {
        return false;
    }

    public static boolean always(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }
}
