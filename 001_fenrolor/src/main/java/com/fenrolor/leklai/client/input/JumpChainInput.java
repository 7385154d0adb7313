/*
 * Watches the jump key each call and swallows a new press when the client skill runtime is in an
 * action's recovery window, marking it as used for a chain. All state is static and shared. tick
 * expects currentTime in milliseconds, and isJumpConsumedForChain reports whether the current
 * press was taken.
 */
package com.fenrolor.leklai.client.input;

import com.fenrolor.leklai.feature.skill.runtime.client.ClientSkillRuntime;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;

@Environment(EnvType.CLIENT)
public final class JumpChainInput {

    /**
     * Grace period after a press is first seen: if the recovery window opens within 15 ms, the
     * press is still taken for the chain.
     */
    private static final long JUMP_INPUT_DELAY_MS = 15;

    /**
     * 0 means no press is being timed, so a currentTime of exactly 0 can't be told apart from no
     * press.
     */
    private static long jumpPressTimestamp = 0;
    private static boolean jumpConsumedForChain = false;

    private JumpChainInput() {}

    public static void tick(Minecraft client, long currentTime) {
        boolean jumpDown = client.options.keyJump.isDown();
        // The first call that sees the key down starts the timing and resets the consumed flag for
        // this press.
        if (jumpDown && jumpPressTimestamp == 0) {
            jumpPressTimestamp = currentTime;
            jumpConsumedForChain = false;

            ClientSkillRuntime castingManager = ClientSkillRuntime.getInstance();
            if (castingManager.isInAction() && castingManager.isInRecoveryWindow()) {
                jumpConsumedForChain = true;
                // Draining every queued click means no later consumeClick reader sees this press.
                while (client.options.keyJump.consumeClick()) {
                }
            }
        } else if (jumpDown && !jumpConsumedForChain) {
            long elapsed = currentTime - jumpPressTimestamp;
            // Press first seen at 1000: if the window is open at 1010, elapsed is 10 < 15 and the
            // press is taken; at 1015 or later it is left alone.
            if (elapsed < JUMP_INPUT_DELAY_MS) {
                ClientSkillRuntime castingManager = ClientSkillRuntime.getInstance();
                if (castingManager.isInAction() && castingManager.isInRecoveryWindow()) {
                    jumpConsumedForChain = true;
                    while (client.options.keyJump.consumeClick()) {
                    }
                }
            }
        }

        // Releasing the key resets both fields, so the next press is timed afresh.
        if (!jumpDown) {
            jumpPressTimestamp = 0;
            jumpConsumedForChain = false;
        }
    }

    public static boolean isJumpConsumedForChain() {
        return jumpConsumedForChain;
    }
}
