/*
 * Runs after every return of the client level's setBlock and marks the voxel shadow grid dirty,
 * but only when setBlock reported a change.
 */
package com.fenrolor.leklai.mixin.core.light;

import com.fenrolor.leklai.client.renderer.postprocess.light.VoxelShadowGrid;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ClientLevel.class)
public class ClientLevelBlockChangeMixin {

	@Inject(method = "setBlock", at = @At("RETURN"))
	private void leklai$onBlockChange(BlockPos pos, BlockState state, int flags, int recursionLeft,
	                                  CallbackInfoReturnable<Boolean> cir) {
		// The injection sits at RETURN so the result can be read; a false result leaves the grid
		// untouched.
		if (cir.getReturnValue()) {
			VoxelShadowGrid.markDirty();
		}
	}
}
