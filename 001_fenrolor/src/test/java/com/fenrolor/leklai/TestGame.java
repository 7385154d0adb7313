package com.fenrolor.leklai;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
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
 * The host's part for tests, as the example does it: the mods' entry points once per run (main, then client, in one
 * process as single-player), then a fresh server with the mod's data per game, players joining (the first one is the
 * client's own player), commands and ticks.
 */
public final class TestGame {
    /**
     * Entry points run once per JVM and are shared by every TestGame; startMods is synchronized
     * around this flag.
     */
    private static boolean started;

    public final MinecraftServer server;
    /**
     * The client instance is shared by all games; each constructor resets its player and level.
     */
    public final Minecraft client = Minecraft.getInstance();

    public TestGame() {
        startMods();
        List<Path> packs = modRoots();
        server = new MinecraftServer(new MultiPackResourceManager(PackType.SERVER_DATA, packs));
        client.setSingleplayerServer(server);
        // Cleared so that the first join in this game becomes the client's own player.
        client.player = null;
        client.level = null;
        client.reloadResourcePacks(new MultiPackResourceManager(PackType.CLIENT_RESOURCES, packs));
        // Fired by hand, after the client is pointed at the new server.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    private static synchronized void startMods() {
        if (started) return;
        started = true;
        FabricLoader loader = FabricLoader.getInstance();
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }

    /** A player joins; the first to join in this game is the client's own player. */
    public ServerPlayer join(String name) {
        // A name-based UUID, so the same name gives the same player UUID in every game.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        // The local player gets the same profile, and so the same UUID; the check below relies on
        // that.
        if (client.player == null) {
            client.level = new ClientLevel(server.overworld().dimension(), server.registryAccess());
            client.player = new LocalPlayer(client.level, profile, new ClientPacketListener());
            client.level.addFreshEntity(client.player);
        }
        // Placed in the player list before JOIN fires, so handlers find the player there.
        server.getPlayerList().placeNewPlayer(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, ServerPlayNetworking.getSender(player), server);
        // The client's JOIN runs only for the client's own player.
        if (client.player.getUUID().equals(player.getUUID())) {
            ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.player.connection, ClientPlayNetworking::send, client);
        }
        return player;
    }

    /** Runs a command as the player; returns the command's result (0 when it failed). */
    public int run(ServerPlayer player, String command) {
        return server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /** Runs a command as the console (operator). */
    public int console(String command) {
        return server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // The supplier always reports time left. Then the client level ticks, but only once
            // someone has joined, and then the client.
            server.tickServer(() -> true);
            if (client.level != null) ClientTickEvents.END_LEVEL_TICK.invoker().onEndTick(client.level);
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        }
    }

    /** The text of every chat message the player received. */
    public static List<String> messages(ServerPlayer player) {
        return player.getReceivedMessages().stream().map(Component::getString).toList();
    }

    /** The text of every message sent to the console. */
    public List<String> consoleMessages() {
        return server.getConsoleMessages().stream().map(Component::getString).toList();
    }

    /** The folder or jar holding each fabric.mod.json on the class path: the mods' resource packs. */
    private static List<Path> modRoots() {
        try {
            List<Path> roots = new ArrayList<>();
            // Each fabric.mod.json on the class path marks one mod root.
            for (URL url : Collections.list(TestGame.class.getClassLoader().getResources("fabric.mod.json"))) {
                URI uri = URI.create(url.toString());
                if (uri.getScheme().equals("jar")) {
                    // "jar:file:/x.jar!/fabric.mod.json" gives "file:/x.jar", opened as a zip file
                    // system whose root is the pack.
                    String jar = uri.toString().substring("jar:".length(), uri.toString().indexOf("!/"));
                    roots.add(FileSystems.newFileSystem(Path.of(URI.create(jar))).getPath("/"));
                } else {
                    // For a folder, the pack is the folder holding fabric.mod.json.
                    roots.add(Path.of(uri).getParent());
                }
            }
            return roots;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A payload sent by {@code player}'s client: encoded and decoded with its registered codec, then handed to the
     * server receiver with {@code player} as sender (for players other than this process's own client).
     */
    public void clientSend(ServerPlayer player, net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) {
        // Round trip through the registered codec, so encoding is exercised and the receiver gets
        // the decoded copy.
        var buf = new net.minecraft.network.RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer(), server.registryAccess());
        var copy = net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry.serverboundPlay().transfer(payload, buf);
        deliverToServer(copy, player);
    }

    private <T extends net.minecraft.network.protocol.common.custom.CustomPacketPayload> void deliverToServer(T payload, ServerPlayer player) {
        // Pairs the payload with its own type() so the receiver accepts it.
        @SuppressWarnings("unchecked")
        var type = (net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<T>) payload.type();
        ServerPlayNetworking.getReceiver(type).receive(payload, new ServerPlayNetworking.Context(server, player));
    }

    /** A game whose server also loads the test data packs named (folders under src/test/resources/packs), over the mods' data. */
    public TestGame(String... testPacks) {
        startMods();
        List<Path> packs = new ArrayList<>(modRoots());
        for (String pack : testPacks) {
            try {
                // An unknown pack name gives a null resource and fails at toURI.
                packs.add(Path.of(TestGame.class.getResource("/packs/" + pack).toURI()));
            } catch (java.net.URISyntaxException e) {
                throw new IllegalArgumentException(pack, e);
            }
        }
        server = new MinecraftServer(new MultiPackResourceManager(PackType.SERVER_DATA, packs));
        client.setSingleplayerServer(server);
        client.player = null;
        client.level = null;
        client.reloadResourcePacks(new MultiPackResourceManager(PackType.CLIENT_RESOURCES, packs));
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    /** The dead player respawns, as the server does it: a new player entity takes over the old one's data, then AFTER_RESPAWN. */
    public ServerPlayer respawn(ServerPlayer dead) {
        return respawn(dead, false);
    }

    /** As {@link #respawn(ServerPlayer)}; {@code alive}: the player comes back from the End and keeps everything. */
    public ServerPlayer respawn(ServerPlayer dead, boolean alive) {
        // New entity with the same profile and level, under the old entity id, so id-keyed lookups
        // still point at this player.
        ServerPlayer player = new ServerPlayer(server, dead.level(), dead.getGameProfile());
        player.setId(dead.getId());
        // Removed before COPY_FROM and the new placement, so the list never holds both entities.
        server.getPlayerList().remove(dead);
        // alive = true is the return from the End.
        net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(dead, player, alive);
        server.getPlayerList().placeNewPlayer(player);
        net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(dead, player, alive);
        return player;
    }

    /** A mob of {@code type} added to the overworld at the position, facing south (yaw 0); ENTITY_LOAD runs as when it spawns. */
    public net.minecraft.world.entity.Mob spawn(net.minecraft.world.entity.EntityType<net.minecraft.world.entity.Mob> type, double x, double y, double z) {
        var mob = type.create(server.overworld(), net.minecraft.world.entity.EntitySpawnReason.COMMAND);
        // Positioned before addFreshEntity, so ENTITY_LOAD sees the final position.
        mob.setPos(x, y, z);
        server.overworld().addFreshEntity(mob);
        return mob;
    }

    /** The player leaves: DISCONNECT runs, then the server takes the player off. */
    public void disconnect(ServerPlayer player) {
        // DISCONNECT runs while the player is still in the list.
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        server.getPlayerList().remove(player);
    }

    /** As the server's spawn packet does: the client's level gets its copy of another player, under the same entity id. */
    public net.minecraft.client.player.AbstractClientPlayer showToClient(ServerPlayer other) {
        // An empty anonymous subclass, since AbstractClientPlayer is abstract; it shares the
        // server player's id.
        var copy = new net.minecraft.client.player.AbstractClientPlayer(client.level, other.getGameProfile()) {};
        copy.setId(other.getId());
        copy.setPos(other.getX(), other.getY(), other.getZ());
        client.level.addFreshEntity(copy);
        return copy;
    }
}
