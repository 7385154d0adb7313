/*
 * Registers the mod's chat commands through Fabric's command callback. It builds a leklai literal
 * whose branches come from the level, class, stat, CC and party command builders, and it adds a
 * second copy of the party tree directly at root.
 */
package com.fenrolor.leklai.common.init.core;

import com.fenrolor.leklai.common.command.CCCommand;
import com.fenrolor.leklai.common.command.ClassCommand;
import com.fenrolor.leklai.common.command.LevelCommand;
import com.fenrolor.leklai.common.command.PartyCommand;
import com.fenrolor.leklai.common.command.StatCommand;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.Commands;

public final class ModCommands {
    private ModCommands() {}

    public static void init() {
        // init only subscribes. The lambda runs each time Fabric builds a command dispatcher, and
        // it calls every builder afresh for that dispatcher.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // PartyCommand.register is called twice, producing two separate builder trees, so the
            // nested copy and the root copy share no node objects.
            dispatcher.register(
                    Commands.literal("leklai")
                            .then(LevelCommand.register())
                            .then(ClassCommand.register())
                            .then(StatCommand.register())
                            .then(CCCommand.register())
                            .then(PartyCommand.register())
            );

            // Party command is also available at root level
            dispatcher.register(PartyCommand.register());
        });
    }
}
