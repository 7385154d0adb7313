/*
 * Holds back vanilla keybind handling in method_1508 while the player is in combat stance. Each
 * call drains fixed groups of keys by polling method_1436 until it returns false. It then cancels
 * the vanilla method only when InputBlocker says keybinds are blocked. Outside combat stance, or
 * with no player, nothing is touched.
 */
package com.fenrolor.leklai.mixin.core.skillcast.client;

import com.fenrolor.leklai.client.input.InputBlocker;
import com.fenrolor.leklai.common.component.cca.PlayerStanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class MinecraftKeybindMixin {
    @Shadow @Nullable public class_746 field_1724;
    @Shadow @Final public class_315 field_1690;

    @Inject(method = "method_1508", at = @At("HEAD"), cancellable = true)
    private void leklai$suppressVanillaKeybindsInCombatStance(CallbackInfo ci) {
        if (field_1724 == null) return;
        PlayerStanceComponent stance =
                LeklaiEntityComponents.PLAYER_STANCE.getNullable(field_1724);
        // A player lacking the stance component is treated like one outside combat stance.
        if (stance == null || !stance.isInCombatStance()) return;

        // Hard-strict keys are always drained in combat stance.
        drainHardStrictKeys();
        // Hotbar slot keys are always drained in combat stance.
        drainHotbarSlots();

        // Read once, so the soft-strict drain and the cancel agree within a single call.
        boolean shouldBlock = InputBlocker.shouldBlockVanillaKeybinds();

        // Soft-strict keys are drained only while vanilla keybinds are blocked.
        if (shouldBlock) {
            drainSoftStrictKeys();
        }

        // Skip vanilla keybind handling entirely while blocked.
        if (shouldBlock) {
            // When not blocked, vanilla handling still runs, but the hard-strict and hotbar keys
            // were already drained above, so it finds no pending presses for them.
            ci.cancel();
        }
    }

    @Unique private void drainHardStrictKeys() {
        // Each loop calls method_1436 until it reports false, consuming every pending press of
        // that key rather than just one.
        while (field_1690.field_1822.method_1436()) {}
        while (field_1690.field_1869.method_1436()) {}
        while (field_1690.field_60985.method_1436()) {}
        while (field_1690.field_1831.method_1436()) {}
    }

    @Unique private void drainSoftStrictKeys() {
        while (field_1690.field_1871.method_1436()) {}
        while (field_1690.field_1886.method_1436()) {}
        while (field_1690.field_1904.method_1436()) {}
    }

    @Unique private void drainHotbarSlots() {
        // The count is fixed at 9, so field_1852 must hold at least that many elements.
        for (int i = 0; i < 9; i++) {
            while (field_1690.field_1852[i].method_1436()) {}
        }
    }
}
