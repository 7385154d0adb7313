/*
 * Changes collisions between living entities when the server config's allowCollide option is on.
 * Pushing from other living, alive entities is cancelled. The auto spin attack check is replaced
 * by a swept-box version that hits every living target passed during the tick, or ends the spin on
 * striking a block. When the option is off, both hooks return early and the base methods run
 * unchanged.
 */
package com.fenrolor.leklai.mixin.config.allowcollission;

import com.fenrolor.leklai.LeklaiServerConfig;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin extends Entity {
	@Shadow protected int autoSpinAttackTicks;
	@Shadow protected float autoSpinAttackDmg;
	@Shadow protected ItemStack autoSpinAttackItemStack;

	public LivingEntityMixin(EntityType<?> entityType, Level level) {
		super(entityType, level);
	}

	@Shadow protected abstract void doAutoAttackOnTouch(LivingEntity target);
	@Shadow protected abstract void setLivingEntityFlag(int entityState, boolean enabled);

	@Inject(method = "push", at = @At("HEAD"), cancellable = true)
	protected void push(Entity entity, CallbackInfo ci) {
		// Cancels only for a living, alive entity with the option on; every other case falls
		// through to the normal push.
		if (entity instanceof LivingEntity && LeklaiServerConfig.getInstance().allowCollide && entity.isAlive()) {
			ci.cancel();
		}
	}

	@Inject(method = "checkAutoSpinAttack", at = @At("HEAD"), cancellable = true)
	protected void checkAutoSpinAttack(AABB old, AABB current, CallbackInfo ci) {
		// Returns before cancelling, so with the option off the base check runs as usual.
		if (!LeklaiServerConfig.getInstance().allowCollide) return;

		ci.cancel();
		LivingEntity self = (LivingEntity)(Object)this;

		Vec3 velocity = self.getDeltaMovement();
		// minmax joins the old and new boxes, so targets lying between the two positions are
		// covered, and 0.25 is added on every side.
		AABB swept = old.minmax(current).inflate(0.25);
		boolean hit = false;
		// Every other living, alive entity in the box is hit, not just the first; hit records
		// whether there was any.
		for (LivingEntity target : self.level().getEntitiesOfClass(LivingEntity.class, swept, e -> e != self && e.isAlive())) {
			this.doAutoAttackOnTouch(target);
			hit = true;
		}

		if (hit) {
			// A hit ends the spin at once, and the entity rebounds at a fifth of its speed in the
			// opposite direction, so velocity (1, 0, 0) becomes (-0.2, 0, 0).
			this.autoSpinAttackTicks = 0;
			self.setDeltaMovement(velocity.scale(-0.2));
		} else {
			Vec3 eye = self.getEyePosition();
			// With no target hit, casts a ray from the eyes one tick of velocity ahead against
			// block collision shapes, ignoring fluids; a block hit ends the spin.
			BlockHitResult blockHit = self.level().clip(new ClipContext(eye, eye.add(velocity), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, self));
			if (blockHit.getType() == HitResult.Type.BLOCK) {
				this.autoSpinAttackTicks = 0;
			}
		}

		// Only the server side clears the spin state. It clears it both when a hit or block
		// stopped the spin and when the timer has run out, resetting living-entity flag 4, the
		// stored damage and the item stack.
		if (!self.level().isClientSide() && this.autoSpinAttackTicks <= 0) {
			this.setLivingEntityFlag(4, false);
			this.autoSpinAttackDmg = 0.0F;
			this.autoSpinAttackItemStack = null;
		}
	}
}
