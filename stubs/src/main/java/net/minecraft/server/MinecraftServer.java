// Stand-in for Minecraft's MinecraftServer (net.minecraft.server.MinecraftServer): the game server in this process: its registries
// (built-in ones plus the data-driven ones read from its data packs), levels (the overworld and the dimensions of its data packs), players, scoreboard, commands and tick counter.
// Creating it loads the data-driven registries (vanilla ones and those added with Fabric's DynamicRegistries) and runs the
// SERVER_DATA reload listeners registered with Fabric's ResourceLoader; each tick fires Fabric's ServerTickEvents around the
// level ticks. Lifecycle events (server started, player joined...) are left to whoever runs the server.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.registry.DynamicRegistries;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);

    private final Thread serverThread = Thread.currentThread();
    private final ResourceManager resourceManager;
    private final RegistryAccess.Frozen registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final ServerScoreboard scoreboard;
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private final Commands commands;
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private final List<Component> consoleMessages = new ArrayList<>();
    private int tickCount;
    private boolean running = true;

    /** A server with no data packs (data-driven registries hold only their built-in entries). */
    public MinecraftServer() {
        this(ResourceManager.Empty.INSTANCE);
    }

    /** A server whose data packs are {@code resourceManager}; it has an overworld and the data packs' dimensions. */
    public MinecraftServer(ResourceManager resourceManager) {
        Bootstrap.bootStrap();
        this.resourceManager = resourceManager;
        this.registryAccess = RegistryDataLoader.load(resourceManager, dataRegistries());
        this.scoreboard = new ServerScoreboard(this);
        this.playerList = new PlayerList(this, 20);
        createLevel(Level.OVERWORLD);
        createDataPackLevels(resourceManager);
        this.commands = new Commands(Commands.CommandSelection.ALL, Commands.createValidationContext(registryAccess));
        ResourceLoader.get(PackType.SERVER_DATA).reload(resourceManager);
    }

    /**
     * A level for each dimension file of the data packs ({@code data/<namespace>/dimension/<path>.json}) whose generator is
     * read by a registered chunk generator codec; a file that fails is logged and its dimension left out.
     */
    private void createDataPackLevels(ResourceManager resources) {
        String dir = "dimension";
        resources.listResources(dir, id -> id.getPath().endsWith(".json")).forEach((fileId, resource) -> {
            net.minecraft.resources.Identifier id = net.minecraft.resources.Identifier.fromNamespaceAndPath(fileId.getNamespace(),
                    fileId.getPath().substring(dir.length() + 1, fileId.getPath().length() - ".json".length()));
            try (java.io.Reader reader = resource.openAsReader()) {
                com.google.gson.JsonObject generator = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("generator");
                var codec = net.minecraft.core.registries.BuiltInRegistries.CHUNK_GENERATOR
                        .getValue(net.minecraft.resources.Identifier.parse(generator.get("type").getAsString()));
                if (codec == null) throw new IllegalArgumentException("unknown chunk generator " + generator.get("type"));
                codec.codec().parse(com.mojang.serialization.JsonOps.INSTANCE, generator).getOrThrow();
                createLevel(ResourceKey.create(Registries.DIMENSION, id));
            } catch (Exception e) {
                // A failing dimension file is only logged here, whereas in the game an entry that
                // fails to load stops the data pack load.
                LOGGER.error("Dimension {} left out: {}", id, e.toString());
            }
        });
    }

    /** The vanilla data-driven registries, then those mods added with Fabric's DynamicRegistries. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<RegistryDataLoader.RegistryData<?>> dataRegistries() {
        // Only these vanilla registries are loaded here; the game loads many more, such as biomes
        // and dimension types.
        List<RegistryDataLoader.RegistryData<?>> list = new ArrayList<>();
        list.add(new RegistryDataLoader.RegistryData<DamageType>(Registries.DAMAGE_TYPE, DamageType.DIRECT_CODEC, DamageTypes::bootstrap));
        list.add(new RegistryDataLoader.RegistryData<>(Registries.TEMPLATE_POOL, StructureTemplatePool.DIRECT_CODEC));
        list.add(new RegistryDataLoader.RegistryData<>(Registries.ENCHANTMENT, null));
        for (DynamicRegistries.Entry<?> e : DynamicRegistries.getDynamicRegistries()) {
            list.add(new RegistryDataLoader.RegistryData(e.key(), e.codec()));
        }
        return list;
    }

    // ---- registries and resources ----

    public RegistryAccess.Frozen registryAccess() { return registryAccess; }

    public ResourceManager getResourceManager() { return resourceManager; }

    public StructureTemplateManager getStructureManager() { return structureManager; }

    public ServerScoreboard getScoreboard() { return scoreboard; }

    // ---- levels ----

    /** Stand-in only: makes (or returns) the server level of this dimension. */
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, k -> new ServerLevel(this, k));
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public Iterable<ServerLevel> getAllLevels() { return Collections.unmodifiableCollection(levels.values()); }

    // ---- players and permissions ----

    public PlayerList getPlayerList() { return playerList; }

    public int getPlayerCount() { return playerList.getPlayerCount(); }

    /** The operator level of the profile (0 for a player who is not an operator). */
    public int getProfilePermissions(GameProfile profile) { return playerList.getPermissionLevel(profile); }

    // ---- commands ----

    public Commands getCommands() { return commands; }

    /** The console as a command source: permission level 4, feedback to the server log. */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel overworld = overworld();
        return new CommandSourceStack(this, overworld == null ? Vec3.ZERO : Vec3.atLowerCornerOf(overworld.getRespawnPosition()),
                Vec2.ZERO, overworld, 4, "Server", Component.literal("Server"), this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        consoleMessages.add(message);
        LOGGER.info(message.getString());
    }

    /** Stand-in only: what was sent to the console, oldest first. */
    public List<Component> getConsoleMessages() { return Collections.unmodifiableList(consoleMessages); }

    @Override public boolean acceptsSuccess() { return true; }

    @Override public boolean acceptsFailure() { return true; }

    @Override public boolean shouldInformAdmins() { return false; }

    // ---- ticking and tasks ----

    public int getTickCount() { return tickCount; }

    public boolean isSameThread() { return Thread.currentThread() == serverThread; }

    /** Runs the task now on the server thread; from another thread, queues it for the next tick. */
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else pendingTasks.add(task);
    }

    /** One server tick: START_SERVER_TICK, queued tasks, each level's tick, END_SERVER_TICK. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        Runnable task;
        while ((task = pendingTasks.poll()) != null) task.run();
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick(hasTimeLeft);
        syncClientTime();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** As the server's time packets do (the client ticks it on between them): this process's client level keeps its server level's time. */
    private void syncClientTime() {
        net.minecraft.client.Minecraft client = net.fabricmc.fabric.impl.networking.LocalConnection.client();
        if (client == null || client.level == null || client.getSingleplayerServer() != this) return;
        ServerLevel level = levels.get(client.level.dimension());
        if (level == null) return;
        client.level.getLevelData().setGameTime(level.getGameTime());
        client.level.getLevelData().setDayTime(level.getDayTime());
    }

    /** Stand-in only: {@code n} ticks. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) tickServer(() -> true);
    }

    /**
     * Only clears the running flag and ignores waitForShutdown; the game's halt can also wait for
     * the server thread to end.
     */
    public void halt(boolean waitForShutdown) { running = false; }
}
