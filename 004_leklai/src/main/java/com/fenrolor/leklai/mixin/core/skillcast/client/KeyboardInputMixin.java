/*
 * Rewrites the player's keyboard input after method_3129 computes it on each call. Two expression
 * hooks swap which key feeds two of the method_1434 reads while in combat stance. A tail hook then
 * overwrites field_54155 and field_55868 according to InputBlocker and the player's current class.
 * Each hook looks up the player and the stance again on every call, so no state is kept between
 * calls.
 */
package com.fenrolor.leklai.mixin.core.skillcast.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.fenrolor.leklai.client.input.InputBlocker;
import com.fenrolor.leklai.common.component.cca.PlayerStanceComponent;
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

@Mixin(class_743.class)
public class KeyboardInputMixin extends class_744 {
    /**
     * Key options read by the swap hooks; field_1867 and field_1832 are the two keys traded.
     */
    @Shadow
    @Final
    private class_315 field_3902;

    /**
     * In combat stance, the sneak input reads the sprint key instead.
     */
    @ModifyExpressionValue(
            method = "method_3129",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_304;method_1434()Z", ordinal = 5)
    )
    private boolean swapShiftKey(boolean original) {
        // The ordinal 5 target is the sixth method_1434 call in method_3129, so the swap depends
        // on that call order. Outside combat stance the read value passes through unchanged.
        if (isInCombatStance()) {
            return field_3902.field_1867.method_1434();
        }
        return original;
    }

    /**
     * In combat stance, the sprint input reads the sneak key instead.
     */
    @ModifyExpressionValue(
            method = "method_3129",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_304;method_1434()Z", ordinal = 6)
    )
    private boolean swapSprintKey(boolean original) {
        // Mirrors swapShiftKey at ordinal 6, so in combat stance each of the two keys drives the
        // other's input.
        if (isInCombatStance()) {
            return field_3902.field_1832.method_1434();
        }
        return original;
    }

    /**
     * Clears all key states and movement while movement is blocked, strips the
     * jump key while jumping is blocked, and halves movement when moving back
     * in combat stance with a class that can auto-block.
     */
    @Inject(method = "method_3129", at = @At("TAIL"))
    private void lockMovementDuringCast(CallbackInfo ci) {
        // Runs at TAIL, after method_3129 has filled field_54155 and field_55868, so these
        // assignments are the final values for this call.
        class_1657 player = class_310.method_1551().field_1724;
        // With no player, the input is left exactly as computed.
        if (player == null) return;
        if (InputBlocker.shouldBlockMovement(player)) {
            // All seven flags are false and the movement is reset. Returning here skips the jump
            // and halving checks, which would have nothing left to change.
            field_54155 = new class_10185(false, false, false, false, false, false, false);
            field_55868 = class_241.field_1340;
            return;
        }

        // comp_3163 is the fifth constructor argument, so only that slot is rebuilt as false and
        // the other six values are copied into a new class_10185.
        if (field_54155.comp_3163() && InputBlocker.shouldBlockJump()) {
            field_54155 = new class_10185(
                    field_54155.comp_3159(), field_54155.comp_3160(),
                    field_54155.comp_3161(), field_54155.comp_3162(),
                    false,
                    field_54155.comp_3164(), field_54155.comp_3165()
            );
        }

        // When comp_3160 is set, the class can auto-block and the stance is combat, both
        // components of field_55868 are halved; for example, (0.0, -1.0) becomes (0.0, -0.5).
        if (field_54155.comp_3160()) {
            if (LeklaiEntityComponents.PLAYER_CLASS.get(player).getClassManager().getCurrentClass().canAutoBlock() &&
                    isInCombatStance()) {
                field_55868 = new class_241(field_55868.field_1343 * 0.5f, field_55868.field_1342 * 0.5f);
            }
        }
    }

    @Unique
    private boolean isInCombatStance() {
        // Uses getNullable, so a player without the stance component counts as not in combat
        // stance.
        class_1657 player = class_310.method_1551().field_1724;
        if (player == null) return false;
        PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.getNullable(player);
        return stance != null && stance.isInCombatStance();
    }
}
