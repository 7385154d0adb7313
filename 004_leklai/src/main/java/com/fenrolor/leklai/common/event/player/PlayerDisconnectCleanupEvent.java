package com.fenrolor.leklai.common.event.player;

import com.fenrolor.leklai.common.component.cca.PlayerGrabComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.skill.SkillManager;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

/**
 * Cleans up all server-side state for a player when they disconnect.
 * <ul>
 *   <li>Evicts their skill cooldown data from {@link SkillManager}</li>
 *   <li>Force-releases any active grab they are holding</li>
 *   <li>Force-releases any grab they are a victim of, if grabber is still online</li>
 * </ul>
 */
public final class PlayerDisconnectCleanupEvent implements ServerPlayConnectionEvents.Disconnect {

    public static void register() {
        ServerPlayConnectionEvents.DISCONNECT.register(new PlayerDisconnectCleanupEvent());
    }

    @Override
    public void onPlayDisconnect(class_3244 handler, MinecraftServer server) {
        class_3222 player = handler.method_32311();

        // 1. Evict cooldown data for the disconnecting player
        SkillManager.onPlayerDisconnect(player.method_5667());

        // 2. Force-release any active grab this player is holding
        PlayerGrabComponent grab = LeklaiEntityComponents.GRAB.getNullable(player);
        // The isGrabbing check avoids calling release() when nothing is held.
        if (grab != null && grab.isGrabbing()) {
            grab.release();
        }

        // 3. Force-release any grab they are a victim of, if grabber is still online
        for (class_3222 other : server.method_3760().method_14571()) {
            // This player's own grab was already handled in step 2.
            if (other == player) continue;
            PlayerGrabComponent otherGrab = LeklaiEntityComponents.GRAB.getNullable(other);
            // Victims are matched by method_5628(), an int compared with ==. Every online player
            // is checked, so the cost grows with the player count.
            if (otherGrab != null && otherGrab.isGrabbing() && otherGrab.getVictimId() == player.method_5628()) {
                otherGrab.release();
            }
        }
    }
}
