/*
 * Tracks a player's sitting state and a two-phase combat stance. Toggling the stance flips it at
 * once, but the weapon only counts as drawn once a draw or sheathe transition finishes, either
 * through a finish call or through the server-side timeout in tick. State is saved, loaded and
 * synced through the component registry. On the client, applySyncPacket compares the state before
 * and after decoding to start or stop the sit animation and to fire stance callbacks. A
 * client-predicted drawn flag can override the synced flag until the server reports that no
 * transition is active.
 */
package com.fenrolor.leklai.common.component.cca;

import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.CommonTickingComponent;

public final class PlayerStanceComponent implements AutoSyncedComponent, CommonTickingComponent {
    private final Player player;
    private boolean isInCombatStance;
    private boolean isSitting;
    private int stanceCooldown;
    private boolean weaponDrawn;
    private CombatStanceTransition transition = CombatStanceTransition.NONE;
    /**
     * Ticks left before the server forces the active transition to finish; it is only counted down
     * on the server while a transition is active.
     */
    private int transitionTicks;
    // Client-side only: the draw/sheathe the local animation reached before the server confirms it
    private @Nullable Boolean predictedWeaponDrawn;

    /**
     * Counted down once per tick on both client and server, so the stance can be toggled at most
     * once every 20 ticks.
     */
    private static final int STANCE_TOGGLE_COOLDOWN = 20; // 1 second

    public PlayerStanceComponent(Player player) {
        this.player = player;
    }

    @Override
    public void readData(ValueInput valueInput) {
        this.isInCombatStance = valueInput.getBooleanOr("CombatStance", false);
        this.isSitting = valueInput.getBooleanOr("IsSitting", false);
        this.stanceCooldown = valueInput.getIntOr("StanceCooldown", 0);
        this.weaponDrawn = valueInput.getBooleanOr("WeaponDrawn", false);
        this.transition = CombatStanceTransition.fromName(valueInput.getStringOr("StanceTransition", ""));
        this.transitionTicks = valueInput.getIntOr("TransitionTicks", 0);
    }

    @Override
    public void writeData(ValueOutput valueOutput) {
        valueOutput.putBoolean("CombatStance", this.isInCombatStance);
        valueOutput.putBoolean("IsSitting", this.isSitting);
        valueOutput.putInt("StanceCooldown", this.stanceCooldown);
        valueOutput.putBoolean("WeaponDrawn", this.weaponDrawn);
        valueOutput.putString("StanceTransition", this.transition.serializedName());
        valueOutput.putInt("TransitionTicks", this.transitionTicks);
    }

    @Override
    public void applySyncPacket(RegistryFriendlyByteBuf buf) {
        // Snapshots are taken before decoding so that changes can be detected. wasWeaponDrawn goes
        // through isWeaponDrawn, so a draw already predicted locally does not fire the drawn
        // callback a second time.
        boolean wasSitting = this.isSitting;
        CombatStanceTransition previousTransition = this.transition;
        boolean wasWeaponDrawn = isWeaponDrawn();
        AutoSyncedComponent.super.applySyncPacket(buf);
        // The prediction is kept while the server still reports a transition in progress, and is
        // dropped once the synced state has settled.
        if (!this.transition.isActive()) this.predictedWeaponDrawn = null;

        if (player.level().isClientSide() && wasSitting != this.isSitting) {
            if (this.isSitting) {
                AnimationManager.startSitAnimation(player);
            } else {
                AnimationManager.stopSitAnimation(player);
            }
        }
        if (player.level().isClientSide()) {
            // Fires only when a new transition appears, so later syncs during the same transition,
            // such as cooldown updates, do not fire it again.
            if (this.transition.isActive() && this.transition != previousTransition) {
                StanceClientCallback.fireTransition(player, this.transition == CombatStanceTransition.DRAWING);
            }
            if (!wasWeaponDrawn && isWeaponDrawn()) StanceClientCallback.fireWeaponDrawn(player);
        }
    }

    @Override
    public void tick() {
        if (this.stanceCooldown > 0) {
            this.stanceCooldown--;
        }
        // Only the server clears sitting when the player dies; clients learn of it through the
        // sync.
        if (!player.level().isClientSide()&&this.isSitting&&player.isDeadOrDying()) {
            this.isSitting = false;
            sync();
        }
        // Finishes the draw/sheathe if the animation's keyframe instruction has not arrived in time
        if (!player.level().isClientSide() && this.transition.isActive() && this.transitionTicks-- <= 0) {
            if (this.transition == CombatStanceTransition.DRAWING) finishCombatDraw();
            else finishCombatSheathe();
        }
    }

    public boolean isInCombatStance() {
        return isInCombatStance;
    }

    public boolean isSitting() {
        return isSitting;
    }

    /** The weapon is out, in the hand (the local player's animation may have drawn it before the server confirms). */
    public boolean isWeaponDrawn() {
        // A non-null prediction wins over the synced flag.
        return predictedWeaponDrawn != null ? predictedWeaponDrawn : weaponDrawn;
    }

    public boolean isClassWeaponDrawn() {
        return isWeaponDrawn();
    }

    public boolean canEnterCombatStance() {
        // getNullable yields null when the player carries no class weapon component, which blocks
        // entering the stance.
        PlayerClassWeaponComponent weapon = LeklaiEntityComponents.PLAYER_CLASS_WEAPON.getNullable(player);
        return weapon != null && weapon.hasWeapon();
    }

    public boolean canUseCombatActions() {
        return this.isInCombatStance && isWeaponDrawn();
    }

    public void toggleStance() {
        toggleStance(0);
    }

    /**
     * Starts drawing or sheathing the class weapon. The transition finishes at the animation's
     * draw/sheath keyframe ({@link #finishCombatDraw()}), or after {@code transitionDelayTicks}.
     */
    public void toggleStance(int transitionDelayTicks) {
        // Rejects the toggle while cooling down or mid-transition, so a draw cannot be reversed
        // before it completes.
        if (this.stanceCooldown > 0 || this.transition.isActive()) return;
        // Leaving the stance is always allowed; only entering it requires a weapon.
        if (!this.isInCombatStance && !canEnterCombatStance()) return;
        // The stance flips immediately while weaponDrawn lags behind, so canUseCombatActions stays
        // false until the draw finishes.
        this.isInCombatStance = !this.isInCombatStance;
        this.transition = this.isInCombatStance ? CombatStanceTransition.DRAWING : CombatStanceTransition.SHEATHING;
        // Negative delays are clamped to 0, meaning the next server tick completes the transition.
        this.transitionTicks = Math.max(0, transitionDelayTicks);
        this.stanceCooldown = STANCE_TOGGLE_COOLDOWN;
        sync();
    }

    public void finishCombatDraw() {
        // The guard turns a keyframe call that arrives after the timeout into a no-op.
        if (this.transition != CombatStanceTransition.DRAWING) return;
        this.transition = CombatStanceTransition.NONE;
        this.weaponDrawn = true;
        sync();
    }

    public void finishCombatSheathe() {
        if (this.transition != CombatStanceTransition.SHEATHING) return;
        this.transition = CombatStanceTransition.NONE;
        this.weaponDrawn = false;
        sync();
    }

    public void applyClientPredictedCombatDraw() {
        boolean wasWeaponDrawn = isWeaponDrawn();
        this.predictedWeaponDrawn = true;
        // Fires only on a change from sheathed to drawn, matching the check in applySyncPacket.
        if (!wasWeaponDrawn) StanceClientCallback.fireWeaponDrawn(player);
    }

    public void applyClientPredictedCombatSheathe() {
        this.predictedWeaponDrawn = false;
    }

    public void toggleSit() {
        // Has no cooldown or death check; clients start the sit animation when the resulting sync
        // arrives.
        this.isSitting = !this.isSitting;
        sync();
    }

    public void sync() {
        LeklaiEntityComponents.PLAYER_STANCE.sync(player);
    }
}
