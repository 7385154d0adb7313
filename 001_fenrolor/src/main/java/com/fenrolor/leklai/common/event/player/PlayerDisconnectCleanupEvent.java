/*
 * On each play disconnect, the handler's player is passed to SkillRuntime.onPlayerDisconnect; no
 * other work is done here.
 */
package com.fenrolor.leklai.common.event.player;

import com.fenrolor.leklai.feature.skill.runtime.SkillRuntime;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.jspecify.annotations.NonNull;

/**
 * Hands a disconnecting player to the skill runtime for cleanup.
 */
public final class PlayerDisconnectCleanupEvent implements ServerPlayConnectionEvents.Disconnect {
    @Override
    public void onPlayDisconnect(ServerGamePacketListenerImpl handler, @NonNull MinecraftServer server) {
        // Called once for each disconnecting connection.
        SkillRuntime.onPlayerDisconnect(handler.getPlayer());
    }
}
