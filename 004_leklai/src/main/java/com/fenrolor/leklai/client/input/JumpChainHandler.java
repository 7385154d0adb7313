/*
 * Watches the jump key each tick to decide whether the current press belongs to a skill chain. A
 * press counts as consumed when it starts, or is still within a short window, while
 * `SkillCastingManager` is in an action's recovery window. The consumed flag stays set until the
 * key is released and is read through `isJumpConsumedForChain`. `tick` must run every client tick
 * with a non-decreasing millisecond clock.
 */
package com.fenrolor.leklai.client.input;

import com.fenrolor.leklai.system.skill.SkillCastingManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Shared jump press tracking and consumption logic.
 */
@Environment(EnvType.CLIENT)
public final class JumpChainHandler {
    private JumpChainHandler() {}

    /**
     * Example: a press first seen at 1000 and checked again at 1010 (10 elapsed) can still be
     * consumed, but not at 1015 or later.
     */
    private static final long JUMP_INPUT_DELAY_MS = 15;

    private static long jumpPressTimestamp = 0L;
    private static boolean jumpConsumedForChain = false;

    public static void tick(class_310 client, long currentTime) {
        boolean jumpDown = client.field_1690.field_1903.method_1434();

        // A timestamp of 0 means no press is being tracked, so this branch runs only on the first
        // tick the key is seen down.
        if (jumpDown && jumpPressTimestamp == 0L) {
            // First tick of jump press
            jumpPressTimestamp = currentTime;
            jumpConsumedForChain = false;

            // Immediately consume if in recovery window
            SkillCastingManager castingManager = SkillCastingManager.getInstance();
            if (castingManager.isInAction() && castingManager.isInRecoveryWindow()) {
                jumpConsumedForChain = true;
                // Calls `method_1436` until it returns false, emptying whatever it still reports
                // for the jump binding.
                while (client.field_1690.field_1903.method_1436()) {}
            }
        } else if (jumpDown && !jumpConsumedForChain) {
            // Check if within the 15ms delay window for chain attempt
            long elapsed = currentTime - jumpPressTimestamp;
            if (elapsed < JUMP_INPUT_DELAY_MS) {
                SkillCastingManager castingManager = SkillCastingManager.getInstance();
                if (castingManager.isInAction() && castingManager.isInRecoveryWindow()) {
                    jumpConsumedForChain = true;
                    while (client.field_1690.field_1903.method_1436()) {}
                }
            }
        }

        // Clearing both values on release means the next press is judged afresh, even if this one
        // was consumed.
        if (!jumpDown) {
            // Jump released — reset tracking
            jumpPressTimestamp = 0L;
            jumpConsumedForChain = false;
        }
    }

    public static boolean isJumpConsumedForChain() {
        return jumpConsumedForChain;
    }
}
