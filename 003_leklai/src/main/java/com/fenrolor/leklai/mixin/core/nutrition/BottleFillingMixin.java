/*
 * Records a water purity level while the bottle use handler method_7836 runs, and writes it onto
 * the stack that method_7725 later passes as the third argument to class_5328.method_30012. The
 * two injections share a per-thread slot: the capture fills it just before the second method_7725
 * call, and the stamp reads and clears it. If water purity is disabled, or the ray cast result has
 * a different type, nothing is stored and the stack passes through unchanged.
 */
package com.fenrolor.leklai.mixin.core.nutrition;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.system.nutrition.WaterPurity;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1754;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Record the water environment when a player fills a bottle from a water block.
 */
@Mixin(class_1754.class)
public abstract class BottleFillingMixin extends class_1792 {
    /**
     * Needed only so this class compiles as a subclass of class_1792.
     */
    private BottleFillingMixin(class_1792.class_1793 properties) {
        super(properties);
    }

    /**
     * Holds a one-element array, or null when nothing was captured; being per thread, one thread's
     * value never reaches another thread's stamp.
     */
    @Unique private static final ThreadLocal<int[]> leklai$waterPurity = new ThreadLocal<>();

    /**
     * ordinal = 1 targets the second call to method_7725 in method_7836, not the first.
     */
    @Inject(method = "method_7836",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_1754;method_7725(Lnet/minecraft/class_1799;Lnet/minecraft/class_1657;Lnet/minecraft/class_1799;)Lnet/minecraft/class_1799;",
                    ordinal = 1))
    private void leklai$captureWaterPurity(class_1937 level, class_1657 player, class_1268 hand, CallbackInfoReturnable<class_1269> cir) {
        if (!LeklaiServerConfig.getInstance().enableWaterPurity) return;
        // Repeats the ray cast with fluid mode field_1345 to find the block position whose
        // surroundings are scored.
        class_3965 hitResult = method_7872(level, player, class_3959.class_242.field_1345);
        if (hitResult.method_17783() == class_239.class_240.field_1332) {
            int purity = WaterPurity.calculateFromEnvironment(level, hitResult.method_17777());
            // Clamp to valid range (0-4)
            purity = Math.max(0, Math.min(4, purity));
            leklai$waterPurity.set(new int[]{purity});
        }
    }

    @ModifyArg(method = "method_7725",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_5328;method_30012(Lnet/minecraft/class_1799;Lnet/minecraft/class_1657;Lnet/minecraft/class_1799;)Lnet/minecraft/class_1799;"),
            index = 2)
    private static class_1799 leklai$stampPurityOnFilledBottle(class_1799 filledStack) {
        int[] purity = leklai$waterPurity.get();
        // Cleared before use, so a later call with no new capture finds null and leaves its stack
        // unmodified.
        leklai$waterPurity.remove();
        if (purity != null) {
            WaterPurity.setOnStack(filledStack, purity[0]);
        }
        return filledStack;
    }

}
