/*
 * Registers the mod's chat commands on each command registration event. It builds one leklai root
 * literal with seven subcommands, then registers the party command again as a root command of its
 * own.
 */
package com.fenrolor.leklai.common.init;

import com.fenrolor.leklai.common.command.CCCommand;
import com.fenrolor.leklai.common.command.ExpCommand;
import com.fenrolor.leklai.common.command.LevelCommand;
import com.fenrolor.leklai.common.command.LifeskillCommand;
import com.fenrolor.leklai.common.command.PartyCommand;
import com.fenrolor.leklai.common.command.PlayerClassCommand;
import com.fenrolor.leklai.common.command.StatCommand;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;

public final class ModCommands {
    public static void init() {
        // PartyCommand.register() is called once for each place the party command is attached. One
        // resulting tree nests under leklai, and the other becomes the standalone party root.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // /leklai with all subcommands
            dispatcher.register(class_2170.method_9247("leklai")
                    .then(LevelCommand.register())
                    .then(ExpCommand.register())
                    .then(StatCommand.register())
                    .then(PlayerClassCommand.register())
                    .then(PartyCommand.register())
                    .then(CCCommand.register())
                    .then(LifeskillCommand.register())
            );

            // Standalone /party command shortcut
            dispatcher.register(PartyCommand.register());
        });
    }
}
