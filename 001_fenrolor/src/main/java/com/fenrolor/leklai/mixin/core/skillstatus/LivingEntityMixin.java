/*
 * Adds the CC controller's i-frame flag to the vanilla invulnerability result for players. Because
 * the two are combined with OR, the component can turn a false into true but never clears a
 * vanilla true.
 */
package com.fenrolor.leklai.mixin.core.skillstatus;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Class-agnostic invuln-frame bypass. See {@link PlayerCCResistanceComponent#hasIFrame()}.
 * Only applies to {@link Player} so non-player living entities pass through untouched.
 */
@Mixin(LivingEntity.class)
public class LivingEntityMixin {

    @ModifyReturnValue(method = "isInvulnerableTo", at = @At("RETURN"))
    public boolean isInvulnerableTo(boolean original) {
        if ((Object) this instanceof Player player) {
            // Short-circuit OR: when vanilla already returns true, the component is not queried at
            // all.
            return original || LeklaiEntityComponents.CC_CONTROLLER.get(player).hasIFrame();
        }
        return original;
    }
}
