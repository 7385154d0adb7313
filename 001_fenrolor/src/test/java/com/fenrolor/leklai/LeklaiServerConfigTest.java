/*
 * Writes a hand-edited leklai_server.json5 and checks three things for a player who joins
 * afterwards: the starting stat points, the level cap and the stat cap. It also checks that
 * Plateau syncs the same values. The finally block puts the original text back and reloads it, so
 * later tests see the defaults again.
 */
package com.fenrolor.leklai;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.network.server.IncreaseStatsPayloadC2S;
import com.fenrolor.leklai.feature.playerclass.stat.StatTypes;
import com.fenrolor.plateau.common.v1.config.SyncConfigEntrypoint;
import com.fenrolor.plateau.common.v1.network.ConfigSyncRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class LeklaiServerConfigTest {
    @Test
    void theServerRulesFileSetsLevelsAndStatsAndIsWhatPlateauSyncs() throws IOException {
        new TestGame(); // the mods have started: the file holds the defaults
        Path file = FabricLoader.getInstance().getConfigDir().resolve("leklai_server.json5");
        // The file's prior text is kept so it can be restored whether or not the assertions pass.
        String original = Files.readString(file);
        try {
            Files.writeString(file, """
                    // edited by the server's owner
                    {
                      maxLevel: 50,
                      startStatpoints: 10,
                      maxStatValue: 20,
                    }
                    """);
            LeklaiServerConfig.HANDLER.load(); // as Leklai.onInitialize does at start
            // The new TestGame is started only after the load, so its player is created under the
            // edited values.
            TestGame game = new TestGame();
            ServerPlayer alice = game.join("CfgAlice");
            var stats = LeklaiEntityComponents.LIVING_STAT.get(alice);

            assertEquals(10, stats.getStatPoints());
            game.console("leklai level base max CfgAlice");
            assertEquals(50, LeklaiEntityComponents.LIVING_LEVEL.get(alice).getLevel());
            // Granting 500 points leaves plenty to spend, so luck stopping at 20 shows the
            // maxStatValue cap at work rather than a lack of points.
            game.console("leklai stat points 500 CfgAlice");
            IncreaseStatsPayloadC2S.sendAll(StatTypes.LUCK);
            assertEquals(20, stats.getStat(StatTypes.LUCK).getCurrentValue());

            // Plateau takes the configs to sync to clients from the "plateau-sync-config" entry points
            FabricLoader.getInstance().getEntrypoints("plateau-sync-config", SyncConfigEntrypoint.class)
                    .forEach(SyncConfigEntrypoint::registerSyncConfigs);
            var synced = ConfigSyncRegistry.get(Leklai.MODID).syncedValues();
            assertEquals(50, synced.get("maxLevel"));
            // deathPenaltyPercentage is not in the written file, yet the synced values still hold
            // 0.1f for it.
            assertEquals(0.1f, synced.get("deathPenaltyPercentage"));
        } finally {
            // Restoring and reloading in finally keeps a failed assertion from leaving the edited
            // rules in place for other tests.
            Files.writeString(file, original);
            LeklaiServerConfig.HANDLER.load();
        }
    }
}
