/*
 * Hooks the end of method_6007 to add health regeneration on tick intervals counted by field_6012.
 * Non-players use a fixed 240-tick interval. Players use an interval from their posture, plus a
 * separate passive amount while sitting. Each amount is passed to method_6025 only when its
 * attribute is positive.
 */
package com.fenrolor.leklai.mixin.core.stats.vitality;

import com.fenrolor.leklai.common.init.LeklaiEntityAttributes;
import com.fenrolor.leklai.common.util.LivingEntityUtil;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_6880;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin for LivingEntity to apply passive health regeneration based on posture (sitting, idle or moving)
 */
@Mixin(class_1309.class)
public abstract class LivingEntityMixin extends class_1297 {
    public LivingEntityMixin(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /**
     * Returns the attribute value as a double, which callers here narrow to float.
     */
    @Shadow
    public abstract double method_45325(class_6880<class_1320> attribute);

    @Shadow
    public abstract void method_6025(float amount);

    /**
     * Apply health regeneration during the LivingEntity tick
     */
    @Inject(method = "method_6007", at = @At("TAIL"))
    private void natureHealthRegen(CallbackInfo ci) {
        // The cast through Object is required because at compile time this mixin does not extend
        // class_1309.
        class_1309 livingEntity = (class_1309) (Object) this;

        // Non-players only get the base regeneration at the slowest interval
        if (!(livingEntity instanceof class_1657 player)) {
            var healthRegen = (float) this.method_45325(LeklaiEntityAttributes.HEALTH_REGEN);
            // For example, field_6012 = 480 gives 480 % 240 = 0 and regeneration fires, while 500
            // does not. A zero or negative attribute is never applied.
            if (healthRegen > 0 && this.field_6012 % 240 == 0) {
                this.method_6025(healthRegen);
            }
            return;
        }
        // Sitting is tested first below, so a player who is both sitting and idle uses the 60-tick
        // interval.
        boolean isSitting = LivingEntityUtil.isPlayerSitting(player);
        boolean isIdle = LivingEntityUtil.isPlayerIdle(player);
        var healthRegen = (float) this.method_45325(LeklaiEntityAttributes.HEALTH_REGEN);

        // 60 ticks when sitting, 120 when idle, 240 otherwise
        int healthRegenInterval = isSitting ? 60 : isIdle ? 120 : 240;

        // For example, at field_6012 = 360 an idle player (120) regenerates but a moving player
        // (240) does not.
        if (healthRegen > 0 && this.field_6012 % healthRegenInterval == 0) {

            this.method_6025(healthRegen);
        }
        // Passive regeneration runs on its own 100-tick schedule on top of the interval above. At
        // field_6012 = 300 a sitting player receives both amounts in the same tick.
        if (isSitting) {
            var passiveHealthRegen = (float) this.method_45325(LeklaiEntityAttributes.PASSIVE_HEALTH_REGEN);
            if (passiveHealthRegen > 0 && this.field_6012 % 100 == 0) {
                this.method_6025(passiveHealthRegen);
            }
        }
    }
}
