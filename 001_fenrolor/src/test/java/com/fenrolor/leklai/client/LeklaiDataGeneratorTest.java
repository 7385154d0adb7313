/*
 * Every fabric-datagen entry point writes into one temporary folder. The file lists and contents
 * under data and assets are then compared with src/main/generated. The output is loaded as a
 * server data pack to check the registries it fills. Last, the generated English language file is
 * checked to hold a key for every category, group and option on the config screen.
 */
package com.fenrolor.leklai.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.common.init.core.LeklaiDynamicRegistries;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.gui.YACLScreen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The fabric-datagen entry point writes exactly the data the mod ships in src/main/generated, and the game loads it. */
class LeklaiDataGeneratorTest {
    /**
     * Paths are made relative to root with forward slashes, so output and shipped lists compare
     * alike on any OS. They are sorted because walk order is not fixed. Files.walk throws if dir
     * is missing.
     */
    private static List<String> files(Path root, String dir) throws IOException {
        try (Stream<Path> walk = Files.walk(root.resolve(dir))) {
            return walk.filter(Files::isRegularFile).map(p -> root.relativize(p).toString().replace('\\', '/')).sorted().toList();
        }
    }

    @Test
    void theGeneratorWritesTheShippedDataWhichLoadsIntoTheGame(@TempDir Path out) throws IOException {
        // Starts the mods so the datagen entry points are registered.
        new TestGame();
        for (DataGeneratorEntrypoint entrypoint : FabricLoader.getInstance().getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class)) {
            FabricDataGenerator.run(entrypoint, Leklai.MODID, out);
        }
        // Relative to the working directory, so the test must run from the project folder.
        Path shipped = Path.of("src/main/generated");
        List<String> written = new ArrayList<>(files(out, "data"));
        written.addAll(files(out, "assets"));
        List<String> expected = new ArrayList<>(files(shipped, "data"));
        expected.addAll(files(shipped, "assets"));
        // Lists are compared before contents, so a missing or extra file shows up here first.
        assertEquals(expected, written);
        for (String file : written) {
            // The file path is the failure message, naming the file that differs.
            assertEquals(Files.readString(shipped.resolve(file)), Files.readString(out.resolve(file)), file);
        }

        // A server over the written data pack finds every entry in the registry it was written for.
        RegistryAccess access = new MinecraftServer(new MultiPackResourceManager(PackType.SERVER_DATA, List.of(out))).registryAccess();
        // Each JSON file under these folders must become exactly one registry entry, so the counts
        // match.
        assertEquals(files(out, "data/minecraft/leklai/item_element").size(), LeklaiDynamicRegistries.itemElements(access).size());
        assertEquals(files(out, "data/minecraft/leklai/mob_element").size(), LeklaiDynamicRegistries.mobElements(access).size());
        assertEquals(files(out, "data/minecraft/leklai/item_weight").size(), LeklaiDynamicRegistries.itemWeights(access).size());
        // Exactly these two resource types, in sorted key order.
        assertEquals(List.of(Leklai.id("mana"), Leklai.id("rage")), LeklaiDynamicRegistries.resourceTypes(access).keySet().stream().sorted().toList());
        assertTrue(LeklaiDynamicRegistries.playerClasses(access).containsKey(Leklai.id("novice")));
        var base = LeklaiDynamicRegistries.expTables(access).getValue(Identifier.fromNamespaceAndPath("leklai", "base"));
        assertEquals(98, base.experienceToNextLevel().size(), "99 levels: 98 steps");
        assertEquals(548, base.getExperienceToNextLevel(1));

        // The language file names everything on the config screen.
        JsonObject lang = JsonParser.parseString(Files.readString(out.resolve("assets/leklai/lang/en_us.json"))).getAsJsonObject();
        // Built after the mods started, so both configs are loaded.
        YACLScreen screen = (YACLScreen) LeklaiConfigScreen.buildScreen(null);
        List<String> untranslated = new ArrayList<>();
        for (ConfigCategory category : screen.config.categories()) {
            // Names are looked up as keys. Misses are collected rather than failing on the first,
            // so one run lists every missing key.
            if (!lang.has(category.name().getString())) untranslated.add(category.name().getString());
            for (OptionGroup group : category.groups()) {
                if (!lang.has(group.name().getString())) untranslated.add(group.name().getString());
                group.options().forEach(o -> {
                    if (!lang.has(o.name().getString())) untranslated.add(o.name().getString());
                });
            }
        }
        // An empty list means every screen name has a translation.
        assertEquals(List.of(), untranslated);
    }
}
