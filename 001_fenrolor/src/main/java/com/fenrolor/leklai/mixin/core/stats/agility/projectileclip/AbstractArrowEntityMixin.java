/*
 * Cancels an arrow's entity-hit handling when the struck entity implements MissingAccessor and
 * reports isMissing. The check runs inside onHitEntity just before its deflect call, so on cancel
 * nothing from that call onward happens. Entities without MissingAccessor are never affected.
 */
package com.fenrolor.leklai.mixin.core.stats.agility.projectileclip;

import com.fenrolor.leklai.common.api.entity.MissingAccessor;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractArrow.class)
public abstract class AbstractArrowEntityMixin extends Projectile {
    /**
     * Needed only because the mixin extends Projectile, which has no no-argument constructor;
     * Mixin does not merge this constructor into AbstractArrow.
     */
    public AbstractArrowEntityMixin(EntityType<? extends Projectile> entityType, Level world) {
        super(entityType, world);
    }

    /**
     * With no shift given, the callback runs right before deflect is invoked, so cancelling skips
     * deflection and the rest of onHitEntity while earlier steps have already run.
     */
    @Inject(method = "onHitEntity", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/projectile/arrow/AbstractArrow;deflect(Lnet/minecraft/world/entity/projectile/ProjectileDeflection;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/EntityReference;Z)Z"), cancellable = true)
    private void onEntityHit(EntityHitResult entityHitResult, CallbackInfo ci) {
        if (entityHitResult.getEntity() instanceof MissingAccessor accessor) {
            if (accessor.isMissing()) ci.cancel();
        }
    }
}
