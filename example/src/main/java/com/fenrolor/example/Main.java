package com.fenrolor.example;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;

/**
 * Does Minecraft's part for the mods, in one process as single-player does: loads the entry points named in each
 * fabric.mod.json on the class path, starts the server with the mods' data, lets the named players join (the first
 * one is this client's player), then reads console lines from standard input:
 * {@code /command ...} runs as the console, {@code Name: /command ...} as that player, {@code /tick step N} advances
 * N ticks. Every message the mods send to a player or the console is printed, prefixed with who receives it.
 * With {@code --datagen DIR} it runs the data generation entry points into DIR instead.
 */
public final class Main {
    /**
     * For each recipient, how many of their messages have already been printed. Insertion order
     * keeps the output order stable.
     */
    private static final Map<String, Integer> PRINTED = new LinkedHashMap<>();

    private Main() {
    }

    public static void main(String[] args) throws IOException {
        FabricLoader loader = FabricLoader.getInstance();
        // Main entry points run in both modes, before data generation or the server.
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);

        // Only exactly two arguments select data generation. Any other arguments are taken as
        // player names below.
        if (args.length == 2 && args[0].equals("--datagen")) {
            for (DataGeneratorEntrypoint entrypoint : loader.getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class)) {
                FabricDataGenerator.run(entrypoint, modIdOf(entrypoint), Path.of(args[1]));
            }
            System.out.println("Generated data written to " + Path.of(args[1]).toAbsolutePath());
            return;
        }

        // The same mod roots serve as server data packs and as client resource packs.
        List<Path> packs = modRoots();
        MinecraftServer server = new MinecraftServer(new MultiPackResourceManager(PackType.SERVER_DATA, packs));
        Minecraft client = Minecraft.getInstance();
        client.setSingleplayerServer(server);
        // Client entry points run after the server is attached to the client and before client
        // resources load.
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        client.reloadResourcePacks(new MultiPackResourceManager(PackType.CLIENT_RESOURCES, packs));
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);

        for (String name : args) {
            join(server, client, name);
        }
        // One tick lets join-time work run before the first messages are printed.
        tick(server, client, 1);
        printMessages(server);

        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.strip();
                // Blank lines and lines starting with # are skipped without being echoed.
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                run(server, client, line);
                printMessages(server);
            }
        }

        // The player list is copied because removing players changes the list being walked.
        for (ServerPlayer player : new ArrayList<>(server.getPlayerList().getPlayers())) {
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
            server.getPlayerList().remove(player);
        }
        if (client.player != null) {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.player.connection, client);
        }
        server.halt(false);
        // Printed once more after halt, so messages sent during shutdown appear too.
        printMessages(server);
    }

    /** One console line: a command as the console or as a player, or {@code /tick step N}; then one tick. */
    private static void run(MinecraftServer server, Minecraft client, String line) {
        String[] words = line.split("\\s+");
        // Only exactly "/tick step N" advances N ticks, with no extra tick after it.
        if (words.length == 3 && words[0].equals("/tick") && words[1].equals("step")) {
            tick(server, client, Integer.parseInt(words[2]));
            return;
        }
        // For example, "Alice: /say hi" gives colon 5, the name "Alice" and the command "say hi",
        // since colon + 3 skips ": /". A line that starts with ": /" has no name and falls through
        // to the checks below.
        int colon = line.indexOf(": /");
        if (colon > 0) {
            ServerPlayer player = server.getPlayerList().getPlayerByName(line.substring(0, colon));
            if (player == null) {
                System.out.println("[console] No player named " + line.substring(0, colon));
                return;
            }
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.substring(colon + 3));
        } else if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.substring(1));
        } else {
            System.out.println("[console] Lines are /command, Name: /command or /tick step N");
            return;
        }
        // Each command is followed by one tick. Lines that were rejected return before this and
        // get no tick.
        tick(server, client, 1);
    }

    /** A player joins the server; the first to join is this client's own player. */
    private static void join(MinecraftServer server, Minecraft client, String name) {
        // Same UUID as vanilla offline mode gives: a name-based UUID of "OfflinePlayer:" + name,
        // so a name maps to the same UUID on every run.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        // Only the first join creates the client's level and local player, both sharing that
        // joiner's profile.
        if (client.player == null) {
            client.level = new ClientLevel(server.overworld().dimension(), server.registryAccess());
            client.player = new LocalPlayer(client.level, profile, new ClientPacketListener());
            client.level.addFreshEntity(client.player);
        }
        server.getPlayerList().placeNewPlayer(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, ServerPlayNetworking.getSender(player), server);
        // Only the client's own player fires the client join event. A name given twice has the
        // same UUID, so it fires again.
        if (client.player.getUUID().equals(player.getUUID())) {
            ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.player.connection, ClientPlayNetworking::send, client);
        }
    }

    private static void tick(MinecraftServer server, Minecraft client, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // The supplier always returns true, so each tick runs as though it had time left.
            server.tickServer(() -> true);
            // The level tick event only fires once a player has joined and the client level
            // exists.
            if (client.level != null) ClientTickEvents.END_LEVEL_TICK.invoker().onEndTick(client.level);
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        }
    }

    /** Prints what arrived since the last call, to the console and to each player. */
    private static void printMessages(MinecraftServer server) {
        print("console", server.getConsoleMessages());
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            print(player.getName().getString(), player.getReceivedMessages());
            print(player.getName().getString() + " (action bar)", player.getReceivedOverlayMessages());
        }
    }

    private static void print(String who, List<Component> messages) {
        int from = PRINTED.getOrDefault(who, 0);
        // Math.min guards against a message list that is shorter than the count recorded for it.
        for (Component message : messages.subList(Math.min(from, messages.size()), messages.size())) {
            System.out.println("[" + who + "] " + message.getString());
        }
        PRINTED.put(who, messages.size());
    }

    /** The folder or jar each fabric.mod.json on the class path sits in: the mods' resource packs. */
    private static List<Path> modRoots() throws IOException {
        List<Path> roots = new ArrayList<>();
        // Every fabric.mod.json visible to the class loader, one from each mod folder or jar.
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            URI uri = URI.create(url.toString());
            if (uri.getScheme().equals("jar")) {
                // For example, jar:file:/mods/a.jar!/fabric.mod.json gives file:/mods/a.jar, which
                // is opened as a file system rooted at "/".
                String jar = uri.toString().substring("jar:".length(), uri.toString().indexOf("!/"));
                roots.add(FileSystems.newFileSystem(Path.of(URI.create(jar))).getPath("/"));
            } else {
                // For a folder, the root is the directory that holds fabric.mod.json.
                roots.add(Path.of(uri).getParent());
            }
        }
        return roots;
    }

    /** The id in the fabric.mod.json that names this data generation entry point. */
    private static String modIdOf(DataGeneratorEntrypoint entrypoint) throws IOException {
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                var json = JsonParser.parseReader(reader).getAsJsonObject();
                // This matches the class name as a quoted string anywhere in the JSON, not only
                // under fabric-datagen. The first file that matches supplies the id.
                if (json.toString().contains("\"" + entrypoint.getClass().getName() + "\"")) {
                    return json.get("id").getAsString();
                }
            }
        }
        throw new IllegalStateException("No fabric.mod.json names " + entrypoint.getClass().getName());
    }
}
