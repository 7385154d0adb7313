/*
 * Starts a TestGame with one joined player, then compares fabric.mod.json with what actually got
 * registered. It checks entry point counts, the synced server config, commands, payload receivers,
 * reload listeners, HUD element order, a key binding and component attachments. Reading the
 * metadata from the test classpath means declared entry points and component ids are checked
 * against the live registries, not a hand-kept list. Mobs must not get player-only components, and
 * the client's copy of the player must get its own.
 */
package com.fenrolor.leklai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.client.LeklaiKeyBindings;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.plateau.common.v1.config.SyncConfigEntrypoint;
import com.fenrolor.plateau.common.v1.network.ConfigSyncRegistry;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.lwjgl.glfw.GLFW;

/** Every entry point of fabric.mod.json loads; Leklai, its client and Nawalo register their parts; components attach. */
class LeklaiEntryPointsTest {
    @Test
    void everyEntryPointLoadsAndRegistersItsParts() throws Exception {
        TestGame game = new TestGame();
        ServerPlayer player = game.join("EntryAlice");
        // One server tick runs after the join, before anything is checked.
        game.tick(1);
        JsonObject mod;
        // If fabric.mod.json is missing from the classpath the stream is null and the reader
        // construction throws, failing the test.
        try (var in = new InputStreamReader(getClass().getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(in).getAsJsonObject();
        }

        // Every declared entry point is made (main and client ran in TestGame); Plateau runs the sync-config one.
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        // For each entrypoints key, the loader must have instantiated exactly as many objects as
        // the JSON array lists. The key is passed as the message, so a failure names the entry
        // point type.
        for (String key : entrypoints.keySet()) {
            assertEquals(entrypoints.getAsJsonArray(key).size(), FabricLoader.getInstance().getEntrypoints(key, Object.class).size(), key);
        }
        // Plateau's sync-config entry points are run by hand so the Leklai entry is in
        // ConfigSyncRegistry before it is looked up.
        FabricLoader.getInstance().getEntrypoints("plateau-sync-config", SyncConfigEntrypoint.class).forEach(SyncConfigEntrypoint::registerSyncConfigs);
        assertSame(LeklaiServerConfig.class, ConfigSyncRegistry.get("leklai").configClass());

        // Leklai and Nawalo main: commands, payloads with their receivers, data reload listeners.
        assertTrue(game.console("leklai level base get EntryAlice") > 0);
        // A positive command result shows that the command's root was registered and ran.
        assertTrue(game.run(player, "party help") > 0);
        assertTrue(game.run(player, "dungeon list") > 0);
        // Each payload type registered in either direction must have a receiver on its receiving
        // side, so a payload registered without a handler fails here with its type named.
        PayloadTypeRegistry.clientboundPlay().getAll().keySet().forEach(type -> assertNotNull(ClientPlayNetworking.getReceiver(type), type.toString()));
        PayloadTypeRegistry.serverboundPlay().getAll().keySet().forEach(type -> assertNotNull(ServerPlayNetworking.getReceiver(type), type.toString()));
        // containsAll passes even when other listeners are registered; it only requires these
        // three.
        assertTrue(ResourceLoader.get(PackType.SERVER_DATA).getReloadListeners().keySet().containsAll(List.of(Leklai.id("skill_animation_timing_sets"),
                Identifier.parse("nawalo:mob_loader"), Identifier.parse("nawalo:dungeon_loader"))));

        // Client: HUD elements in order after the boss bar, key bindings, the class-weapon style listener.
        assertEquals(List.of("leklai:toast_hud", "leklai:icon_overlay", "leklai:party_hud", "leklai:shield_score_hud", "leklai:skill_cooldown_grid",
                        "leklai:skill_hud_overlay", "leklai:skill_charge", "leklai:cc_debug_hud", "leklai:skill_phase_debug_hud", "nawalo:dungeon_panel",
                        "nawalo:spawner_gizmo"),
                HudElementRegistry.getElements().keySet().stream().map(Identifier::toString).toList());
        // K must be the class selector's default key.
        assertEquals(GLFW.GLFW_KEY_K, LeklaiKeyBindings.CLASS_SELECTOR.getKey().getValue());
        assertTrue(ResourceLoader.get(PackType.CLIENT_RESOURCES).getReloadListeners().containsKey(Leklai.id("class_weapon_presentation")));

        // Components: every key the mod declares sits on a player, a mob or the scoreboard; mobs get no player data.
        Mob zombie = EntityType.ZOMBIE.create(game.server.overworld(), EntitySpawnReason.COMMAND);
        // A declared component id is reported missing if it is unregistered, or if none of the
        // player, the zombie or the scoreboard carries it.
        List<String> missing = new ArrayList<>();
        for (var id : mod.getAsJsonObject("custom").getAsJsonArray("cardinal-components")) {
            ComponentKey<?> key = ComponentRegistry.get(Identifier.parse(id.getAsString()));
            if (key == null || (key.getNullable(player) == null && key.getNullable(zombie) == null
                    && key.getNullable(game.server.getScoreboard()) == null)) missing.add(id.getAsString());
        }
        assertEquals(List.of(), missing);
        // The zombie carries the damage tracker but not the player-class component, showing player
        // data stays off mobs.
        assertNotNull(LeklaiEntityComponents.DMG_TRACKER.getNullable(zombie));
        assertNull(LeklaiEntityComponents.PLAYER_CLASS.getNullable(zombie));
        assertNotNull(LeklaiEntityComponents.PLAYER_CLASS.getNullable(game.client.player), "the client's copy of the player has its components");
    }
}
