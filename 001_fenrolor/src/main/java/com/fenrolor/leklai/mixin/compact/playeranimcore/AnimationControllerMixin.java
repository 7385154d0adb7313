/*
 * Exposes the activeBones map of AnimationController through the BoneAccessor interface by way of
 * a Mixin accessor, so other code can read the controller's bones by name.
 */
package com.fenrolor.leklai.mixin.compact.playeranimcore;

import com.fenrolor.leklai.client.event.animation.BoneAccessor;
import com.zigythebird.playeranimcore.animation.AnimationController;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = AnimationController.class)
public interface AnimationControllerMixin extends BoneAccessor {
    @Override
    @Accessor("activeBones")
    Map<String, PlayerAnimBone> getActiveBones();
}
