/*
 * At the end of avatar render-state extraction, fills ClassWeaponRenderData on the state for a
 * stowed class weapon. That data holds the weapon's item render state, its style profile, an
 * airborne flag, and the vertical velocity. The data is cleared first, and nothing is set when the
 * component is missing, the weapon is empty, or the weapon is drawn.
 */
package com.fenrolor.leklai.mixin.core.classweapon.client;

import com.fenrolor.leklai.client.renderer.state.ClassWeaponRenderData;
import com.fenrolor.leklai.client.resource.ClassWeaponStyleLoader;
import com.fenrolor.leklai.common.component.cca.PlayerClassWeaponComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NonNull;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(AvatarRenderer.class)
public abstract class AvatarRendererMixin <AvatarlikeEntity extends Avatar & ClientAvatarEntity> extends LivingEntityRenderer<@NonNull AvatarlikeEntity, AvatarRenderState, PlayerModel> {

    protected AvatarRendererMixin(final EntityRendererProvider.Context context, final PlayerModel model, final float shadowRadius) {
        super(context, model, shadowRadius);
    }

    /**
     * The full descriptor selects the Avatar overload; RETURN means vanilla has already filled the
     * rest of the state.
     */
    @Inject(
            method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V",
            at = @At("RETURN")
    )
    private void leklai$extractClassWeaponRenderState(
            final AvatarlikeEntity entity,
            final AvatarRenderState state,
            final float partialTicks,
            final CallbackInfo ci
    ) {
        // Cleared before any early return, so a state never keeps weapon data from an earlier
        // extraction.
        ClassWeaponRenderData.clear(state);

        final PlayerClassWeaponComponent component = LeklaiEntityComponents.PLAYER_CLASS_WEAPON.getNullable(entity);
        if (component == null) return;

        final ItemStack classWeapon = component.getWeapon();
        if (classWeapon.isEmpty()) return;

        // A drawn weapon is rendered in hand, so the stowed one is skipped
        final var stance = LeklaiEntityComponents.PLAYER_STANCE.getNullable(entity);
        if (stance != null && stance.isWeaponDrawn()) return;

        // The resolved profile supplies the display context used to build the item model below.
        final var profile = ClassWeaponStyleLoader.INSTANCE.resolve(classWeapon);
        final ItemStackRenderState itemState = new ItemStackRenderState();
        this.itemModelResolver.updateForLiving(itemState, classWeapon, profile.itemDisplayContext(), entity);
        // The airborne flag is true only when off the ground, out of water and not riding;
        // vertical velocity is narrowed to float.
        ClassWeaponRenderData.set(state, new ClassWeaponRenderData(
                itemState,
                profile,
                !entity.onGround() && !entity.isInWater() && !entity.isPassenger(),
                (float) entity.getDeltaMovement().y
        ));
    }
}
