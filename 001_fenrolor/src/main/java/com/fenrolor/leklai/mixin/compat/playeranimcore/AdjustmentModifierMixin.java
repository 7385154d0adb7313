/*
 * Guards the adjustment modifier against a missing animation data field. When that field is null,
 * the 3D transform call returns the parent modifier's transform and skips its own body.
 */
package com.fenrolor.leklai.mixin.compat.playeranimcore;

import com.zigythebird.playeranimcore.animation.AnimationData;
import com.zigythebird.playeranimcore.animation.layered.modifier.AbstractModifier;
import com.zigythebird.playeranimcore.animation.layered.modifier.AdjustmentModifier;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AdjustmentModifier.class)
public abstract class AdjustmentModifierMixin extends AbstractModifier {
	@Shadow private AnimationData data;

	@Inject(method = "get3DTransform", at = @At(value = "HEAD"), cancellable = true)
	private void guardNullData(PlayerAnimBone bone, CallbackInfoReturnable<PlayerAnimBone> ci) {
		// When data is set, nothing is changed and the original method body runs as usual.
		if (this.data == null) {
			// Setting a return value on a cancellable HEAD callback ends the call here with the
			// parent's result.
			ci.setReturnValue(super.get3DTransform(bone));
		}
	}
}
