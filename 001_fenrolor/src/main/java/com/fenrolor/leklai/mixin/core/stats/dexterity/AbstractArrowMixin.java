/*
 * Raises arrow damage by the shooter's dexterity just before the arrow hurts the entity it hit.
 * The amount passed to hurtOrSimulate is multiplied by one plus dexterity times the configured
 * projectile scaling, and the wrapped call then proceeds with that amount.
 */
package com.fenrolor.leklai.mixin.core.stats.dexterity;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.playerclass.stat.StatTypes;
import com.fenrolor.leklai.feature.playerclass.stat.element.DexterityStat;

import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(AbstractArrow.class)
public abstract class AbstractArrowMixin {
    @WrapOperation(method = "onHitEntity",
    at = @At(value = "INVOKE",
    target = "Lnet/minecraft/world/entity/Entity;hurtOrSimulate(Lnet/minecraft/world/damagesource/DamageSource;F)Z"))
    private boolean onHitEntity(Entity instance, DamageSource damageSource, float arrowDamage, Operation<Boolean> original) {
        // the shooter's dexterity (the arrow's damage source is caused by its owner), not the hit entity's
        float dexterity = damageSource.getEntity() instanceof LivingEntity shooter
                ? Mth.clamp(LeklaiEntityComponents.LIVING_STAT.get(shooter).getStat(StatTypes.DEXTERITY).getEffective(), 0, LeklaiServerConfig.getInstance().maxStatValue)
                : 0;
        // Dexterity is clamped between 0 and the server's maxStatValue. Arrows with no living
        // causing entity use 0, which leaves damage unchanged. With damage 6, dexterity 10 and a
        // scaling of 0.02, the hit deals 6 × 1.2 = 7.2.
        float newArrowDamage = arrowDamage * (1.0F + (float) (dexterity * DexterityStat.getProjectileDamageScaling()));
        return original.call(instance, damageSource, newArrowDamage);
    }
}
