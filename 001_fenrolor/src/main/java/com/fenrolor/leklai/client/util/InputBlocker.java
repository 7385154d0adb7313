package com.fenrolor.leklai.client.util;

import com.fenrolor.leklai.common.api.entity.MouseInputLock;
import com.fenrolor.leklai.common.api.entity.MovementLock;
import com.fenrolor.leklai.feature.skill.runtime.client.ClientSkillRuntime;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * Client-side helpers for the input-lock API. Query helpers here so call sites
 * don't repeat the {@code @Nullable} → {@code instanceof} pattern.
 */
@Environment(EnvType.CLIENT)
public final class InputBlocker {
    private InputBlocker() {}

    // ── Movement ──────────────────────────────────────────────────────────────

    public static boolean shouldBlockMovement(@Nullable Player player) {
        // If the lock source does not implement the interface, or is null, instanceof fails and
        // nothing is blocked.
        return locks(player) instanceof MovementLock lock && lock.shouldLockMovement();
    }

    public static boolean shouldBlockJump(@Nullable Player player) {
        return locks(player) instanceof MovementLock lock && lock.shouldLockJump();
    }

    // ── Mouse ─────────────────────────────────────────────────────────────────

    public static boolean shouldBlockMouseClick(@Nullable Player player) {
        return locks(player) instanceof MouseInputLock lock && lock.shouldLockMouseClick();
    }

    public static boolean shouldBlockMouseScroll(@Nullable Player player) {
        return locks(player) instanceof MouseInputLock lock && lock.shouldLockMouseScroll();
    }

    public static boolean shouldBlockCameraRotation(@Nullable Player player) {
        return locks(player) instanceof MouseInputLock lock && lock.shouldLockMouseTurn();
    }

    public static boolean shouldBlockVanillaKeybinds(@Nullable Player player) {
        return locks(player) instanceof MouseInputLock lock && lock.shouldLockVanillaKeybinds();
    }

    /** The local player's input locks are the client skill runtime's (those of the skill it is casting). */
    private static @Nullable Object locks(@Nullable Player player) {
        // For the local player, locks come from the client skill runtime instead of the entity.
        // Other players are checked directly, and a null player yields null, so every query
        // returns false.
        return player != null && player == localPlayer() ? ClientSkillRuntime.getInstance() : player;
    }

    // ── Convenience: get local player from current client ─────────────────────

    public static @Nullable Player localPlayer() {
        // Null whenever the client has no player, such as before a world is joined.
        return Minecraft.getInstance().player;
    }
}
