package com.fenrolor.leklai.client.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;

/**
 * Client-side game-time counter for in-game animation timing.
 *
 * <p>Only advances while the game is not paused and tracks Minecraft's 20 ticks/second,
 * unlike the OS wall clock.
 */
@Environment(EnvType.CLIENT)
public final class ClientTime {
    /**
     * Counts only unpaused ticks, so derived times freeze while the game is paused.
     */
    private static long tickCounter = 0L;

    private ClientTime() {}

    /** Call once per client tick. */
    public static void tick(Minecraft client) {
        if (!client.isPaused()) {
            tickCounter++;
        }
    }

    /** Current time in millisecond-equivalents based on client tick count + partial tick. */
    public static long currentMillis() {
        float partial = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
        // 50 ms per tick at 20 ticks per second. For example, 100 ticks plus 0.5 partial gives
        // 5025.
        return (long) ((tickCounter + partial) * 50.0);
    }
}
