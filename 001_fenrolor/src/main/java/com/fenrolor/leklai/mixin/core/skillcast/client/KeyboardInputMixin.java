/*
 * Adjusts keyboard input each client tick for combat stance and skill casting. Two expression
 * hooks swap the results of the sixth and seventh isDown checks in tick between the sprint and
 * sneak keys, but only in combat stance with swapSprintNSneak enabled. A tail hook then rewrites
 * the finished keyPresses and moveVector. As InputBlocker decides, it clears all movement or
 * strips only jump, and it slows backward movement for classes that can auto-block.
 */
package com.fenrolor.leklai.mixin.core.skillcast.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.fenrolor.leklai.client.LeklaiClientConfig;
import com.fenrolor.leklai.client.util.InputBlocker;
import com.fenrolor.leklai.common.component.cca.PlayerStanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec2;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardInput.class)
public class KeyboardInputMixin extends ClientInput {
    @Shadow @Final private Options options;
    /**
     * The ordinal is zero-based, so 5 targets the sixth isDown call in tick. Its value is replaced
     * by the sprint key's state, and ordinal 6 below gets the sneak key's state.
     */
    @ModifyExpressionValue(method = "tick", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/KeyMapping;isDown()Z", ordinal = 5))
    private boolean swapShiftKey(boolean original) {
        if (isInCombatStance() && LeklaiClientConfig.getInstance().swapSprintNSneak) {
            return this.options.keySprint.isDown();
        }
        return original;
    }
    @ModifyExpressionValue(method = "tick", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/KeyMapping;isDown()Z", ordinal = 6))
    private boolean swapSprintKey(boolean original) {
        if (isInCombatStance() && LeklaiClientConfig.getInstance().swapSprintNSneak) {
            return this.options.keyShift.isDown();
        }
        return original;
    }
    /**
     * This hook runs at TAIL so that it overrides what vanilla just computed from the keys.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void lockMovementDuringCast(CallbackInfo ci) {
        Player player = Minecraft.getInstance().player;
        if (player == null) return;

        if (InputBlocker.shouldBlockMovement(player)) {
            // A full block zeroes both the key flags and the move vector and then returns, so the
            // jump and backward rules below never apply.
            this.keyPresses = new Input(false, false, false, false, false, false, false);
            this.moveVector = Vec2.ZERO;
            return;
        }

        if (this.keyPresses.jump() && InputBlocker.shouldBlockJump(player)) {
            this.keyPresses = new Input(
                    this.keyPresses.forward(), this.keyPresses.backward(),
                    this.keyPresses.left(), this.keyPresses.right(),
                    false,
                    this.keyPresses.shift(), this.keyPresses.sprint()
            );
        }

        // Both axes are halved; for example, a move vector of (0, -1) becomes (0, -0.5).
        if (this.keyPresses.backward()) {
            if (LeklaiEntityComponents.PLAYER_CLASS.get(player).getCurrentClass().canAutoBlock() && isInCombatStance()) {
                this.moveVector = new Vec2(this.moveVector.x * 0.5f, this.moveVector.y * 0.5f);
            }
        }
    }
    @Unique
    private boolean isInCombatStance() {
        Player player = Minecraft.getInstance().player;
        if (player == null) return false;
        // getNullable returns null when the player has no stance component, and that case counts
        // as not being in combat stance.
        PlayerStanceComponent stance = LeklaiEntityComponents.PLAYER_STANCE.getNullable(player);
        return stance != null && stance.isInCombatStance();
    }
}
