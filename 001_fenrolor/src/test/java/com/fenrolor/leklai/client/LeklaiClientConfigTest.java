package com.fenrolor.leklai.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import dev.isxander.yacl3.gui.YACLScreen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class LeklaiClientConfigTest {
    @Test
    void thePreferencesFileIsLoadedAndSavedAndItsSitStyleReachesTheServer() throws IOException {
        new TestGame(); // the mods have started: the file holds the defaults
        Path file = FabricLoader.getInstance().getConfigDir().resolve("leklai_client.json5");
        // Restored in finally so that later tests load the defaults again.
        String original = Files.readString(file);
        try {
            // JSON5 allows an unquoted key, single quotes and a trailing comma. The key must spell
            // the field exactly as it stands.
            Files.writeString(file, "{ sitAnimationstyles: 'classic', }");
            LeklaiClientConfig.HANDLER.load(); // as LeklaiClient.onInitializeClient does

            // Started after the load, so the joining player reports the style just read.
            TestGame game = new TestGame();
            ServerPlayer alice = game.join("PrefAlice"); // the client's player: it tells the server its style on joining
            var sit = LeklaiEntityComponents.PLAYER_SIT.get(alice);
            assertEquals("classic", sit.getSitAnimationStyles());

            // the config screen's option changes the value; its save writes the file and tells the server
            LeklaiClientConfig.getInstance().sitAnimationstyles = "essentails";
            ((YACLScreen) LeklaiConfigScreen.buildScreen(null)).config.saveFunction().run();
            assertEquals("essentails", sit.getSitAnimationStyles());
            // The saved file quotes its keys, unlike the text written above.
            assertTrue(Files.readString(file).contains("\"sitAnimationstyles\": \"essentails\""));
        } finally {
            Files.writeString(file, original);
            LeklaiClientConfig.HANDLER.load();
        }
    }
}
