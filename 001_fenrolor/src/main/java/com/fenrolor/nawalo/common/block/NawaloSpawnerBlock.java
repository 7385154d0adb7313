/*
 * Defines a block whose block entity runs the spawner logic. The block carries a spawner_state
 * property that starts at WAITING_FOR_PLAYERS and creates a NawaloSpawnerBlockEntity for each
 * placed block. It hands per-tick work to that entity's clientTick or serverTick, depending on
 * which side the level is on. Static helpers play the trial-spawner shutter sounds at a given
 * position when a wave starts or ends.
 */
package com.fenrolor.nawalo.common.block;

import com.mojang.serialization.MapCodec;
import com.fenrolor.nawalo.common.block.entity.NawaloSpawnerBlockEntity;
import com.fenrolor.nawalo.common.init.NawaloBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public class NawaloSpawnerBlock extends BaseEntityBlock {
	/**
	 * The values of the block entity's SpawnerState enum become block-state values, so the current
	 * state is stored as part of the block state itself.
	 */
	public static final EnumProperty<NawaloSpawnerBlockEntity.SpawnerState> SPAWNER_STATE = EnumProperty.create("spawner_state", NawaloSpawnerBlockEntity.SpawnerState.class);
	private static final MapCodec<NawaloSpawnerBlock> CODEC = simpleCodec(NawaloSpawnerBlock::new);

	public NawaloSpawnerBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// Freshly placed blocks start out waiting for players. Setting this value only works
		// because createBlockStateDefinition registers SPAWNER_STATE.
		this.registerDefaultState(this.stateDefinition.any().setValue(SPAWNER_STATE, NawaloSpawnerBlockEntity.SpawnerState.WAITING_FOR_PLAYERS));
	}

	public static void playWaveStartSound(Level world, BlockPos spawnerPos) {
		// Passing a null player plays the sound for every nearby player, including whoever caused
		// it.
		world.playSound(null, spawnerPos, SoundEvents.TRIAL_SPAWNER_OPEN_SHUTTER, SoundSource.BLOCKS, 1.0F, 1.0F);
	}

	public static void playWaveEndSound(Level world, BlockPos spawnerPos) {
		world.playSound(null, spawnerPos, SoundEvents.TRIAL_SPAWNER_CLOSE_SHUTTER, SoundSource.BLOCKS, 1.0F, 1.0F);
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		// Without this registration, setting SPAWNER_STATE on any state would throw, and that
		// includes the default state set in the constructor.
		builder.add(SPAWNER_STATE);
	}

	@Override
	protected @NonNull MapCodec<? extends BaseEntityBlock> codec() {
		return CODEC;
	}

	@Override
	public @Nullable BlockEntity newBlockEntity(@NonNull BlockPos pos, @NonNull BlockState state) {
		return new NawaloSpawnerBlockEntity(pos, state);
	}

	@Override
	public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, @NonNull BlockState state, @NonNull BlockEntityType<T> type) {
		// createTickerHelper yields a ticker only when the requested type is SPAWNER_ENTITY_TYPE
		// and returns null otherwise. Other block entity types therefore never receive these tick
		// callbacks.
		return level.isClientSide()
				? createTickerHelper(type, NawaloBlocks.SPAWNER_ENTITY_TYPE, (world1, pos, state1, blockEntity) -> NawaloSpawnerBlockEntity.clientTick(world1, pos, state1, blockEntity))
				: createTickerHelper(type, NawaloBlocks.SPAWNER_ENTITY_TYPE, (world1, pos, state1, blockEntity) -> NawaloSpawnerBlockEntity.serverTick(world1, pos, state1, blockEntity));
	}

	@Override
	public @NonNull RenderShape getRenderShape(@NonNull BlockState state) {
		// Renders the block with its regular block model.
		return RenderShape.MODEL;
	}
}
