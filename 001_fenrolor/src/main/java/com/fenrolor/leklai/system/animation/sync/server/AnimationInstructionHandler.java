/*
 * Server-side callback that receives one instruction, already split, from a player.
 */
package com.fenrolor.leklai.system.animation.sync.server;

import net.minecraft.server.level.ServerPlayer;

@FunctionalInterface
public interface AnimationInstructionHandler {
    void handle(ServerPlayer player, String instruction);
}
