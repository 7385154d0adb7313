/*
 * Changes two behaviours of class_1309 while LeklaiServerConfig.allowCollide is on. The push
 * handler cancels method_5697 when its argument is a class_1309 whose method_5805 returns true.
 * The second handler cancels method_6035 and does the work itself. It queries the world for other
 * class_1309 instances near the two boxes and calls method_5997 on each one. It then resets
 * field_6261 if it found a match or if a ray trace returns field_1332. Last, it clears field_51569
 * and field_51570 when method_8608 is false and field_6261 is at or below zero.
 */
package com.fenrolor.leklai.mixin.config.allowcollission;

import com.fenrolor.leklai.LeklaiServerConfig;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public abstract class LivingEntityMixin extends class_1297 {
    @Shadow
    protected abstract void method_5997(class_1309 target);
    @Shadow protected int field_6261;

    @Shadow
    protected abstract void method_6085(int swingAnimationType, boolean swingAttack);

    @Shadow protected float field_51569;

    @Shadow protected class_1799 field_51570;

    /**
     * A mixin's constructor is not merged into the target; it exists only because the class
     * extends class_1297.
     */
    public LivingEntityMixin(class_1299<?> entityType, class_1937 level) {
        super(entityType, level);
    }

    @Inject(method = "method_5697", at = @At("HEAD"), cancellable = true)
    protected void push(class_1297 entity, CallbackInfo ci) {
        if (entity instanceof class_1309) {

            // The type test comes first, so pushes by other kinds of class_1297 never read the
            // config, and a false setting lets the original method run.
            if (!LeklaiServerConfig.getInstance().allowCollide) return;

            if (entity.method_5805()) {
                ci.cancel();
            }
        }
    }

    @Inject(method = "method_6035", at = @At("HEAD"), cancellable = true)
    protected void checkAutoSpinAttack(class_238 h, class_238 blockBox, CallbackInfo ci) {
        if (!LeklaiServerConfig.getInstance().allowCollide) return;

        // The original method is cancelled at its head, so none of its body runs once the setting
        // is on, and this handler must do all of its work.
        ci.cancel();
        class_1309 livingThis = (class_1309) (Object) this;
        class_243 vec3d = livingThis.method_18798();

        h = h.method_991(blockBox);
        h = h.method_1014(0.25);
        boolean hitSomething = false;
        // The filter leaves out this entity, so an entity alone in the box never counts as a hit.
        for (class_1309 livingEntity : this.method_73183().method_8390(class_1309.class, h, (entityIn) -> {
            return (entityIn != livingThis && entityIn.method_5805());
        })) {
            // method_5997 is called for every match, not only the first, and a single match is
            // enough to set hitSomething.
            this.method_5997(livingEntity);
            hitSomething = true;

        }

        if (hitSomething) {
            this.field_6261 = 0;
            livingThis.method_18799(vec3d.method_1021(-0.2D));
        } else {
            // When nothing matched, the ray runs from method_33571 to that point plus vec3d, and
            // only a result of type field_1332 resets field_6261.
            class_243 vec3d1 = livingThis.method_33571();
            class_243 vec3d2 = vec3d1.method_1019(vec3d);
            class_3965 hitResult = this.method_73183().method_17742(new class_3959(vec3d1, vec3d2, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, (class_1309) (Object) this));
            if (hitResult.method_17783() == class_239.class_240.field_1332) {
                this.field_6261 = 0;
            }
        }

        // Either branch may leave field_6261 positive; this block runs only when it has reached
        // zero or below and method_8608 returns false.
        if (!livingThis.method_73183().method_8608() && this.field_6261 <= 0) {
            this.method_6085(4, false);
            this.field_51569 = 0;
            field_51570 = null;
        }


    }
}
