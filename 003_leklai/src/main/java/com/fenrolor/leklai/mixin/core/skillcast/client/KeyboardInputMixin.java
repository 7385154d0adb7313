package com.fenrolor.leklai.mixin.core.skillcast.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.input.InputBlocker;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.class_10185;
import net.minecraft.class_1657;
import net.minecraft.class_241;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Client-side input control for skill casting:
 * - swaps sprint/sneak keys while in combat stance (if enabled)
 * - fully locks movement when the input blocker requires it
 * - blocks jumping when not allowed
 * - halves movement while auto-blocking in combat stance
 */
@Mixin(class_743.class)
public class KeyboardInputMixin extends class_744 {
    @Shadow @Final private class_315 field_3902;

    /**
     * Swap sprint/shift keys if user has swapSprintNSneak enabled and is in combat stance.
     */
    @ModifyExpressionValue(method = "method_3129", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_304;method_1434()Z", ordinal = 5))
    private boolean swapShiftKey(boolean original) {
        // Applies only while in combat stance with swapSprintNSneak on; otherwise the original key
        // state passes through. Ordinals 5 and 6 select the sixth and seventh method_1434 calls in
        // method_3129, so a change in that method's call order moves these hooks onto other keys.
        if (isInCombatStance() && LeklaiClientConfig.getInstance().swapSprintNSneak) {
            return this.field_3902.field_1867.method_1434(); // Sprint → Shift
        }
        return original;
    }

    @ModifyExpressionValue(method = "method_3129", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_304;method_1434()Z", ordinal = 6))
    private boolean swapSprintKey(boolean original) {
        // Mirror of swapShiftKey with the same gate, so the two reads always swap together or not
        // at all.
        if (isInCombatStance() && LeklaiClientConfig.getInstance().swapSprintNSneak) {
            return this.field_3902.field_1832.method_1434(); // Shift → Sprint
        }
        return original;
    }

    /**
     * Lock movement during skill casting:
     * - Full lock when the input blocker blocks movement
     * - Jump cleared when jumping is blocked
     * - Movement halved when moving backward with an auto-blocking class in combat stance
     */
    @Inject(method = "method_3129", at = @At("TAIL"))
    private void lockMovementDuringCast(CallbackInfo ci) {
        // Runs at TAIL, after method_3129 has set field_54155 and field_55868, so any change here
        // overwrites the values just computed.
        var client = class_310.method_1551();
        class_1657 player = client.field_1724;
        // No player means no stance or class to consult, so the input is left as computed.
        if (player == null) return;

        // The full lock returns early, so the jump and half-speed steps never act on an already
        // cleared input.
        if (InputBlocker.shouldBlockMovement(player)) {
            // Full lock
            this.field_54155 = new class_10185(false, false, false, false, false, false, false);
            this.field_55868 = class_241.field_1340;
            return;
        }

        // Block jump if not allowed
        if (this.field_54155.comp_3163() && InputBlocker.shouldBlockJump()) {
            // Copies every flag except the fifth, which is forced to false. The comp_3163 check
            // first skips the rebuild when that flag is already false.
            this.field_54155 = new class_10185(
                this.field_54155.comp_3159(), this.field_54155.comp_3160(),
                this.field_54155.comp_3161(), this.field_54155.comp_3162(),
                false, this.field_54155.comp_3164(), this.field_54155.comp_3165());
        }

        // Auto-block: 50% movement speed while moving backward in combat stance
        if (this.field_54155.comp_3160()) {
            // The class lookup runs only when the backward flag is set. It comes after the jump
            // step, so a cleared jump and halved movement can both apply.
            var cls = LeklaiEntityComponents.PLAYER_CLASS.get(player).getClassManager().getCurrentClass();
            if (cls.canAutoBlock() && isInCombatStance()) {
                // Both components are halved, e.g. (1.0, -1.0) becomes (0.5, -0.5).
                this.field_55868 = new class_241(this.field_55868.field_1343 * 0.5f, this.field_55868.field_1342 * 0.5f);
            }
        }
    }

    @Unique
    private boolean isInCombatStance() {
        // Reads the player again on each call and returns false when there is none, so the swap
        // hooks fall back to the original key state.
        var player = class_310.method_1551().field_1724;
        if (player == null) return false;
        // getNullable covers players without a stance component; those count as not in combat
        // stance.
        var stance = LeklaiEntityComponents.PLAYER_STANCE.getNullable(player);
        return stance != null && stance.isInCombatStance();
    }
}
