/*
 * Drives YACL's screen as a player would. An option is found by its name string, requestSet
 * changes only its pending value, and save copies changed pending values into their bindings
 * before running the save function. Both tests put back the values they changed and save them in
 * finally, because the config singletons and their files outlive each test.
 */
package com.fenrolor.leklai.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.client.compat.yetconfig.SitAnimController;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.gui.YACLScreen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/**
 * LeklaiConfigScreen builds YACL's screen over both configs; saving writes them and tells the server the sit style.
 * Mod Menu opens it through the mod's {@code modmenu} entry point.
 */
class LeklaiConfigScreenTest {
    /**
     * Walks categories, then groups, then options, in screen order.
     */
    private static List<Option<?>> options(YACLScreen screen) {
        return screen.config.categories().stream().map(ConfigCategory::groups).flatMap(List::stream)
                .map(OptionGroup::options).flatMap(List::stream).toList();
    }

    @SuppressWarnings("unchecked")
    private static <T> Option<T> option(YACLScreen screen, String key) {
        // The first option whose name string equals the key wins, and a missing key fails with an
        // AssertionError naming it. T is not checked, so a wrong T fails only where the value is
        // used.
        return (Option<T>) options(screen).stream()
                .filter(o -> o.name().getString().equals(key)).findFirst().orElseThrow(() -> new AssertionError(key));
    }

    /** What YACL's Save button does: write each changed value through its binding, then run the save function. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void save(YACLScreen screen) {
        // Raw Option lets the pending value go back into its own binding without a wildcard
        // capture.
        for (Option option : options(screen)) {
            // Only changed options are written. For example, after requestSet(120) over a stored
            // 99, the binding gets 120, while unchanged options keep their bindings untouched.
            if (!option.pendingValue().equals(option.binding().getValue())) option.binding().setValue(option.pendingValue());
        }
        // Runs after the bindings, so the save function sees the new values.
        screen.config.saveFunction().run();
    }

    @Test
    void theScreenEditsBothConfigsAndSavingSendsTheSitStyle() {
        TestGame game = new TestGame();
        // Alice is the first to join, so she is the client's own player whose sit component the
        // save updates.
        ServerPlayer alice = game.join("ConfigAlice");
        YACLScreen screen = assertInstanceOf(YACLScreen.class, LeklaiConfigScreen.buildScreen(null));
        // The order is checked too: client, server, then debug.
        assertEquals(List.of("config.leklai.category.client", "config.leklai.category.server", "config.leklai.category.debug"),
                screen.config.categories().stream().map(ConfigCategory::name).map(Component::getString).toList());
        assertInstanceOf(SitAnimController.class, option(screen, "config.leklai.gameplay.sit_animation_styles").controller());

        // Switching death penalties off greys out the penalty amount.
        option(screen, "config.leklai.death.enable").requestSet(false);
        // Availability follows the pending value of the enable option, so no save is needed to see
        // it.
        assertFalse(option(screen, "config.leklai.death.exp_loss").available());
        // Set back before saving; otherwise save would write the disabled state into the binding.
        option(screen, "config.leklai.death.enable").requestSet(true);

        LeklaiClientConfig client = LeklaiClientConfig.getInstance();
        LeklaiServerConfig server = LeklaiServerConfig.getInstance();
        try {
            // Three options are changed, one per category.
            option(screen, "config.leklai.gameplay.sit_animation_styles").requestSet("classic");
            option(screen, "config.leklai.debug.skill_visual").requestSet(true);
            option(screen, "config.leklai.leveling.max_level").requestSet(120);
            save(screen);
            assertEquals("classic", LeklaiEntityComponents.PLAYER_SIT.get(alice).getSitAnimationStyles(), "the server got the style");

            // Written to the config files: read back after a change in memory.
            client.skillVisualDebug = false;
            // In-memory values are changed to differ from what was saved. Only the file can bring
            // back true and 120.
            server.maxLevel = 99;
            // load replaces the in-memory values from the files. The values are then read through
            // getInstance again.
            LeklaiClientConfig.HANDLER.load();
            LeklaiServerConfig.HANDLER.load();
            assertTrue(LeklaiClientConfig.getInstance().skillVisualDebug);
            assertEquals(120, LeklaiServerConfig.getInstance().maxLevel);
        } finally {
            // These restore the values the test changed and write them, so the files and later
            // tests start from them.
            LeklaiClientConfig.getInstance().sitAnimationstyles = "essentails";
            LeklaiClientConfig.getInstance().skillVisualDebug = false;
            LeklaiServerConfig.getInstance().maxLevel = 99;
            LeklaiClientConfig.HANDLER.save();
            LeklaiServerConfig.HANDLER.save();
        }
    }

    @Test
    void modMenusEntryPointOpensTheScreenWhoseSaveWritesTheServerConfigFile() throws IOException {
        new TestGame();
        Screen modList = new Screen(Component.literal("Mods")) { };
        // getFirst throws if no modmenu entry point is registered.
        ModMenuApi entryPoint = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).getFirst();
        // The mod list screen is passed as the parent that the config screen returns to.
        YACLScreen screen = assertInstanceOf(YACLScreen.class, entryPoint.getModConfigScreenFactory().create(modList));
        Path file = FabricLoader.getInstance().getConfigDir().resolve("leklai_server.json5");
        try {
            option(screen, "config.leklai.death.exp_loss").requestSet(0.25f);
            save(screen);
            // Reads the value straight from the saved file. Exact float equality holds because
            // 0.25 is exactly representable.
            assertEquals(0.25f, JsonParser.parseString(Files.readString(file)).getAsJsonObject().get("deathPenaltyPercentage").getAsFloat());
        } finally {
            // Put back and written so the file holds 0.1 again for later runs.
            LeklaiServerConfig.getInstance().deathPenaltyPercentage = 0.1f;
            LeklaiServerConfig.HANDLER.save();
        }
    }
}
