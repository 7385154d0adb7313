/*
 * Mod entry point run by Fabric at startup. onInitialize first registers blocks and network
 * payloads, then the dungeon_id command argument type, the dungeon chunk generator codec and the
 * structure types. It then wires server events to the dungeon placement handler and the mob
 * stat/death handlers, and registers two server data-pack reload listeners. The class also holds
 * mod-wide constants: the mod id, the logger, the dungeon dimension key, and the id helper used to
 * namespace every identifier here.
 */
package com.fenrolor.nawalo.common;

import com.fenrolor.nawalo.common.command.DungeonCommand;
import com.fenrolor.nawalo.common.command.DungeonIdArgumentType;
import com.fenrolor.nawalo.common.dimension.DungeonChunkGenerator;
import com.fenrolor.nawalo.common.dimension.DungeonPlacementHandler;
import com.fenrolor.nawalo.common.event.DungeonMobDeathEvent;
import com.fenrolor.nawalo.common.event.DungeonMobStatOverride;
import com.fenrolor.nawalo.common.init.NawaloBlocks;
import com.fenrolor.nawalo.common.init.NawaloStructureTypes;
import com.fenrolor.nawalo.common.reloadlistener.DungeonReloadListener;
import com.fenrolor.nawalo.common.reloadlistener.NawaloMobReloadListener;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.ArgumentTypeRegistry;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.commands.synchronization.SingletonArgumentInfo;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Nawalo implements ModInitializer {
    public static final String MODID = "nawalo";
    public static final Logger LOGGER = LoggerFactory.getLogger("Nawalo");

    /**
     * Key for the dimension registry entry nawalo:dungeon_world.
     */
    public static final ResourceKey<Level> DUNGEON_WORLD = ResourceKey.create(Registries.DIMENSION, id("dungeon_world"));

    /**
     * Puts a path under the mod namespace, so id("dungeon") becomes nawalo:dungeon.
     */
    public static Identifier id(String id) {
        return Identifier.fromNamespaceAndPath(MODID, id);
    }

    @Override
    public void onInitialize() {
        NawaloBlocks.init();
        NawaloPayloads.init();

        // A custom argument type has to be registered so the command tree can be synced to
        // clients. contextFree is used because the argument is built without any registry context.
        ArgumentTypeRegistry.registerArgumentType(
                id("dungeon_id"),
                DungeonIdArgumentType.class,
                SingletonArgumentInfo.contextFree(DungeonIdArgumentType::dungeonId));

        // Registering the codec under nawalo:dungeon lets dimension data that names that generator
        // type be decoded.
        Registry.register(
                BuiltInRegistries.CHUNK_GENERATOR,
                id("dungeon"),
                DungeonChunkGenerator.CODEC
        );

        NawaloStructureTypes.init();
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(DungeonCommand.register());
        });
        // Runs the placement handler at the end of every server tick.
        ServerTickEvents.END_SERVER_TICK.register(DungeonPlacementHandler::tickAll);
        ServerEntityEvents.ENTITY_LOAD.register(new DungeonMobStatOverride());
        ServerLivingEntityEvents.AFTER_DEATH.register(new DungeonMobDeathEvent());
        // The new player object is passed because respawning replaces the old one.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) ->
                DungeonPlacementHandler.handleRespawn(newPlayer));
        // Loads the persisted slot counter once each time a server starts.
        ServerLifecycleEvents.SERVER_STARTED.register(DungeonPlacementHandler::loadPersistedSlotCounter);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                DungeonPlacementHandler.reconcileOnJoin(handler.getPlayer()));
        // The two listeners have separate ids, mob_loader and dungeon_loader, and are both
        // reloaded with server data packs.
        ResourceLoader.get(PackType.SERVER_DATA)
                .registerReloadListener(
                        Nawalo.id("mob_loader"),
                        NawaloMobReloadListener.INSTANCE);
        ResourceLoader.get(PackType.SERVER_DATA)
                .registerReloadListener(
                        Nawalo.id("dungeon_loader"),
                        DungeonReloadListener.INSTANCE);
    }
}
