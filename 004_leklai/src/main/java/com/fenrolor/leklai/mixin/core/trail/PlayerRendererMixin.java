package com.fenrolor.leklai.mixin.core.trail;

import com.fenrolor.leklai.client.util.TrailBoneCapture;
import com.fenrolor.leklai.client.util.TrailEntityAccess;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11890;
import net.minecraft.class_11901;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class PlayerRendererMixin<AvatarlikeEntity extends class_11890 & class_11901> {
    /**
     * Tags the render state with the entity's id and makes that entity the
     * current target for bone capture.
     */
    @Inject(method = "method_62604", at = @At("RETURN"))
    private void leklai$capturePlayerUuid(AvatarlikeEntity avatar, class_10055 avatarRenderState, float partialTick, CallbackInfo ci) {
        int entityId = avatar.method_5628();
        ((TrailEntityAccess) avatarRenderState).leklai$setTrailEntityId(entityId);
        TrailBoneCapture.setCurrentEntityId(entityId);
    }
}
