/*
 * Stores each avatar's entity id on its render state after vanilla extraction, so render-time code
 * that sees only the state can tell which entity it belongs to.
 */
package com.fenrolor.leklai.mixin.core.trail;

import com.fenrolor.leklai.client.renderer.state.TrailRenderStateData;

import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public abstract class PlayerRendererMixin<AvatarlikeEntity extends Avatar & ClientAvatarEntity> {
    /**
     * Tags the render state with the entity's id, for bone capture and
     * sword trail sampling.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V", at = @At("RETURN"))
    private void leklai$capturePlayerUuid(AvatarlikeEntity avatar, AvatarRenderState avatarRenderState, float partialTick, CallbackInfo ci) {
        // Runs at RETURN so the id is written after vanilla has filled the state, and the sword
        // trail sampler skips any state whose id reads as -1.
        TrailRenderStateData.setEntityId(avatarRenderState, avatar.getId());
    }
}
