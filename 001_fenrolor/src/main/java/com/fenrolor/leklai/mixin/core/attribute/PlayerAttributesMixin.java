/*
 * Hooks the end of Player.createAttributes so the builder it returns first passes through
 * LeklaiEntityAttributes.addPlayerAttributes.
 */
package com.fenrolor.leklai.mixin.core.attribute;

import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Gives players Leklai's player-only attributes (class resource, weight, experience gain).
 */
@Mixin(Player.class)
public abstract class PlayerAttributesMixin {
    /**
     * Player.createAttributes builds on the living builder, so players get the living attributes
     * from LivingEntityAttributesMixin as well as these.
     */
    @ModifyReturnValue(method = "createAttributes", at = @At("RETURN"))
    private static AttributeSupplier.Builder addLeklaiPlayerAttributes(AttributeSupplier.Builder original) {
        return LeklaiEntityAttributes.addPlayerAttributes(original);
    }
}
