package com.fenrolor.leklai.client.input;

import com.fenrolor.leklai.client.LeklaiKeyBindings;
import com.fenrolor.leklai.client.event.animation.AnimationManager;
import com.fenrolor.leklai.common.api.entity.MovementLock;
import com.fenrolor.leklai.common.component.cca.PlayerGrabComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.skill.SkillCastingManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

/**
 * Input blocking checks during skill actions, CC, sitting, and other restricted states.
 */
@Environment(EnvType.CLIENT)
public final class InputBlocker {
    private InputBlocker() {}

    /**
     * Whether WASD movement should be blocked.
     * True during: skill action, movement-locking effects, player CC animation (unless grabbing), sitting.
     */
    public static boolean shouldBlockMovement(@Nullable class_1657 player) {
        // With no local player, none of these checks block anything.
        if (player == null) return false;
        // Grabbing exempts only the CC clause. Casting locks, movement-locking effects and sitting
        // still block movement.
        return SkillCastingManager.getInstance().shouldLockMovement()
                || hasMovementLockingEffect(player)
                || (isPlayerCCLocked(player) && !isGrabbing(player))
                || isSitting(player);
    }

    /**
     * Whether jump should be blocked.
     * True during: jump chain processing, skill action.
     */
    public static boolean shouldBlockJump() {
        return JumpChainHandler.isJumpConsumedForChain()
                || SkillCastingManager.getInstance().isInAction();
    }

    /**
     * Whether mouse click (vanilla attack/use) should be blocked.
     * True during: skill action (except recovery window), CC, grabbing, sitting, active mouse combo.
     */
    public static boolean shouldBlockMouseClick(@Nullable class_1657 player) {
        if (player == null) return false;
        SkillCastingManager manager = SkillCastingManager.getInstance();
        // The recovery window lifts the action lock only while in an action. CC, grabbing, sitting
        // and a pressed mouse combo still block clicks during it.
        boolean inRecoveryWindow = manager.isInAction() && manager.isInRecoveryWindow();
        return (manager.shouldLockInputDuringAction() && !inRecoveryWindow)
                || isPlayerCCLocked(player)
                || isGrabbing(player)
                || isSitting(player)
                || LeklaiKeyBindings.isAnyMouseSkillComboPressed();
    }

    /**
     * Whether mouse scroll (hotbar change) should be blocked.
     * True during: skill action with shouldLockInputDuringAction, player CC, grabbing.
     */
    public static boolean shouldBlockMouseScroll(@Nullable class_1657 player) {
        if (player == null) return false;
        SkillCastingManager manager = SkillCastingManager.getInstance();
        // Unlike clicks, scrolling has no recovery-window exemption, and sitting does not block
        // it.
        return manager.shouldLockInputDuringAction()
                || isPlayerCCLocked(player)
                || isGrabbing(player);
    }

    /**
     * Whether camera rotation should be blocked.
     * True during: skill action with shouldLockTurnDuringAction, player CC.
     */
    public static boolean shouldBlockCameraRotation(@Nullable class_1657 player) {
        if (player == null) return false;
        // Grabbing and sitting leave the camera free.
        return SkillCastingManager.getInstance().shouldLockTurnDuringAction()
                || isPlayerCCLocked(player);
    }

    /**
     * Whether vanilla keybinds should be completely blocked.
     * Only during active skill actions or mouse combo.
     */
    public static boolean shouldBlockVanillaKeybinds() {
        SkillCastingManager manager = SkillCastingManager.getInstance();
        // Player state is not consulted here, so CC, grabbing or sitting alone leave vanilla
        // keybinds active.
        return manager.isInAction() || LeklaiKeyBindings.isAnyMouseSkillComboPressed();
    }

    // ==================== State Helpers ====================

    public static boolean isPlayerCCLocked(@Nullable class_1657 player) {
        if (player == null) return false;
        // A CC lock needs a playing CC animation and a player who is not grabbing. A missing grab
        // component counts as not grabbing.
        if (!AnimationManager.isCCAnimationPlaying(player)) return false;
        PlayerGrabComponent grab = LeklaiEntityComponents.GRAB.getNullable(player);
        return grab == null || !grab.isGrabbing();
    }

    public static boolean isGrabbing(@Nullable class_1657 player) {
        if (player == null) return false;
        PlayerGrabComponent grab = LeklaiEntityComponents.GRAB.getNullable(player);
        return grab != null && grab.isGrabbing();
    }

    public static boolean isSitting(@Nullable class_1657 player) {
        return player != null && AnimationManager.isSitAnimationPlaying(player);
    }

    public static boolean hasMovementLockingEffect(class_1309 entity) {
        // A single active effect whose type implements MovementLock and reports true is enough.
        // Effects of other types are ignored.
        for (class_1293 effectInstance : entity.method_6026()) {
            class_1291 effect = effectInstance.method_5579().comp_349();
            if (effect instanceof MovementLock movementLock && movementLock.shouldLockMovement()) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public static class_1657 localPlayer() {
        return class_310.method_1551().field_1724;
    }
}
