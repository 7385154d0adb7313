package com.fenrolor.leklai.mixin.core.skillcast.client;

import com.fenrolor.leklai.client.util.InputBlocker;
import com.fenrolor.leklai.common.component.cca.PlayerStanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.skill.runtime.client.ClientSkillRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.LocalPlayer;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftKeybindMixin {

    @Shadow
    public @Nullable LocalPlayer player;
    @Shadow @Final public Options options;

    // Inventory, drop, quick actions and swap-offhand are always drained while in combat stance.
    @Unique
    private void drainHardStrictKeys() {
        // Each consumeClick takes one queued press. Looping empties the queue, so none of these
        // presses reach vanilla handling later this tick.
        while (this.options.keyInventory.consumeClick()) { /* drain */ }
        while (this.options.keyDrop.consumeClick()) { /* drain */ }
        while (this.options.keyQuickActions.consumeClick()) { /* drain */ }
        while (this.options.keySwapOffhand.consumeClick()) { /* drain */ }
    }
    // Pick, attack and use are drained when vanilla keybinds are blocked or a skill cast just completed.
    @Unique
    private void drainSoftStrictKeys() {
        while (this.options.keyPickItem.consumeClick()) { /* drain */ }
        while (this.options.keyAttack.consumeClick()) { /* drain */ }
        while (this.options.keyUse.consumeClick()) { /* drain */ }
    }
    // While a class weapon is drawn, pick and use are drained; attack is left alone.
    @Unique
    private void drainDrawnClassWeaponUseKeys() {
        while (this.options.keyPickItem.consumeClick()) { /* drain */ }
        while (this.options.keyUse.consumeClick()) { /* drain */ }
    }
    // Hotbar slot keys are drained so the selected slot cannot change in combat stance.
    @Unique
    private void drainHotbarSlots() {
        for (int i = 0; i < 9; i++) {
            while (this.options.keyHotbarSlots[i].consumeClick()) { /* drain */ }
        }
    }
    /**
     * Runs at HEAD, so queued clicks are drained before vanilla reads them.
     */
    @Inject(method = "handleKeybinds", at = @At("HEAD"), cancellable = true)
    private void leklai$suppressVanillaKeybindsInCombatStance(CallbackInfo ci) {
        // Without a player nothing is drained, not even the post-cast drain.
        if (this.player == null) return;

        // Checked before the stance test, so it applies outside combat stance too.
        if (ClientSkillRuntime.getInstance().consumeCompletionDrain()) {
            this.drainSoftStrictKeys();
        }

        PlayerStanceComponent cmp =
                LeklaiEntityComponents.PLAYER_STANCE.getNullable(this.player);
        // With no stance component, or out of combat stance, vanilla keybinds run untouched apart
        // from the drain above.
        if (cmp == null || !cmp.isInCombatStance()) return;

        this.drainHardStrictKeys();
        this.drainHotbarSlots();

        boolean shouldBlock = InputBlocker.shouldBlockVanillaKeybinds(this.player);
        boolean shouldSuppressDrawnWeaponUse = cmp.isWeaponDrawn();
        // Blocking takes precedence. The soft drain already covers pick and use, so the
        // drawn-weapon drain only runs when blocking is off.
        if (shouldBlock) {
            this.drainSoftStrictKeys();
        } else if (shouldSuppressDrawnWeaponUse) {
            this.drainDrawnClassWeaponUseKeys();
        }

        // Vanilla handleKeybinds is cancelled only when blocking. Otherwise it still runs, and the
        // keys drained above have nothing left to consume.
        if (shouldBlock) {
            ci.cancel();
        }
    }
}
