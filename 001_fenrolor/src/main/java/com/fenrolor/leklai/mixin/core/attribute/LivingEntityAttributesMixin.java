/*
 * Hooks the end of LivingEntity.createLivingAttributes so the builder it returns first passes
 * through LeklaiEntityAttributes.addLivingAttributes.
 */
package com.fenrolor.leklai.mixin.core.attribute;

import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Gives every living entity Leklai's combat, elemental and recovery attributes.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityAttributesMixin {
    /**
     * Runs at every return of the static builder method, so any attribute supplier built from this
     * builder also carries the added attributes.
     */
    @ModifyReturnValue(method = "createLivingAttributes", at = @At("RETURN"))
    private static AttributeSupplier.Builder addLeklaiAttributes(AttributeSupplier.Builder original) {
        return LeklaiEntityAttributes.addLivingAttributes(original);
    }
}
