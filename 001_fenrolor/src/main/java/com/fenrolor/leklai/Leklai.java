/*
 * Sets up the mod's server side once at startup: it loads the server config, registers content,
 * payloads, commands, effects and the damage pipeline, then hooks handlers into Fabric's entity,
 * connection, tracking, death, block-break, tick and lifecycle events. Most behaviour lives in
 * those handlers, and this class only wires them together. Its one piece of state is the class
 * handler that the respawn and join hooks share. The config is loaded before anything else, and
 * listeners on the same event run in the order they are registered here.
 */
package com.fenrolor.leklai;

import com.fenrolor.leklai.common.event.living.InitDamageTrackerEvent;
import com.fenrolor.leklai.common.event.player.DeathPenaltyEvent;
import com.fenrolor.leklai.common.event.player.DeathSkillCleanupEvent;
import com.fenrolor.leklai.common.event.player.InitPlayerClassEvent;
import com.fenrolor.leklai.common.event.player.LifeskillExpEvent;
import com.fenrolor.leklai.common.event.player.MarkDamageTrackerEvent;
import com.fenrolor.leklai.common.event.player.PlayerDisconnectCleanupEvent;
import com.fenrolor.leklai.common.init.core.LekLaiParticle;
import com.fenrolor.leklai.common.init.core.LeklaiDynamicRegistries;
import com.fenrolor.leklai.common.init.core.LeklaiPayloads;
import com.fenrolor.leklai.common.init.core.ModCommands;
import com.fenrolor.leklai.common.init.core.ModStatusEffects;
import com.fenrolor.leklai.common.init.impl.LeklaiClassesSkill;
import com.fenrolor.leklai.common.init.impl.ModElementMapping;
import com.fenrolor.leklai.common.network.client.SendStunSyncPayloadS2C;
import com.fenrolor.leklai.common.resource.AnimTimingDataReloadListener;
import com.fenrolor.leklai.feature.damage.CombatModifierRegistry;
import com.fenrolor.leklai.feature.damage.pipeline.DamagePipeline;
import com.fenrolor.leklai.feature.damage.resolver.ElementResolverChain;
import com.fenrolor.leklai.feature.party.PartyManager;
import com.fenrolor.leklai.feature.playerclass.PlayerClassRegistry;
import com.fenrolor.leklai.feature.skill.runtime.SkillRuntime;
import com.fenrolor.plateau.common.api.PlateauPlayerEntityEvents;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.entity.LivingEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Leklai implements ModInitializer {
    public static final String MODID = "leklai";

    public static final Logger LOGGER = LoggerFactory.getLogger("Leklai");
    /**
     * A single instance serves both the respawn and the join events, so both paths run the same
     * class setup object.
     */
    private final InitPlayerClassEvent playerClassHandler = new InitPlayerClassEvent();

    /**
     * Builds an identifier in the MODID namespace; for example, id("config") gives leklai:config.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MODID, path);
    }

    @Override
    public void onInitialize() {
        // Loaded first so that code called below that reads LeklaiServerConfig.getInstance sees
        // the file's values instead of the field defaults.
        LeklaiServerConfig.HANDLER.load();

        LeklaiDynamicRegistries.init();
        // Registered against server data, so animation timing sets are read when data loads and
        // again on every reload, under this listener id.
        ResourceLoader.get(PackType.SERVER_DATA)
                .registerReloadListener(id("skill_animation_timing_sets"), AnimTimingDataReloadListener.INSTANCE);

        ModElementMapping.init();
        LeklaiPayloads.init();
        ModCommands.init();
        LeklaiClassesSkill.init();
        ModStatusEffects.init();
        LekLaiParticle.init();
        CombatModifierRegistry.init();
        DamagePipeline.init();
        ElementResolverChain.init();
        ServerEntityEvents.ENTITY_LOAD.register(new InitDamageTrackerEvent());
        //Player handler
        ServerPlayerEvents.AFTER_RESPAWN.register(playerClassHandler);
        // Shared with AFTER_RESPAWN above, so the same handler runs when a player first connects
        // and each time they respawn.
        ServerPlayConnectionEvents.JOIN.register(playerClassHandler);
        ServerPlayConnectionEvents.DISCONNECT.register(new PlayerDisconnectCleanupEvent());

        // Stun: resync the stun state to a player on join and to anyone newly
        // tracking a stunned entity.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Only the joining player is told, and only about themselves, so the recipient and the
            // stunned entity are the same player.
            ServerPlayer player = handler.getPlayer();
            if (player.hasEffect(ModStatusEffects.STUN))
                SendStunSyncPayloadS2C.sendTo(player, player, true);
        });
        EntityTrackingEvents.START_TRACKING.register((trackedEntity, trackingPlayer) -> {
            // Entities that are not living cannot hold effects, so they are skipped; the new
            // watcher gets a stun flag for that entity so its client matches the server.
            if (trackedEntity instanceof LivingEntity le && le.hasEffect(ModStatusEffects.STUN))
                SendStunSyncPayloadS2C.sendTo(trackingPlayer, le, true);
        });

        // Track damage dealt by players.
        PlateauPlayerEntityEvents.DAMAGE_DEALT.register(new MarkDamageTrackerEvent());

        // Death EXP penalty.
        ServerLivingEntityEvents.AFTER_DEATH.register(new DeathPenaltyEvent());

        // Clean up the dead entity's active skills on death.
        ServerLivingEntityEvents.AFTER_DEATH.register(new DeathSkillCleanupEvent());

        // Lifeskill EXP for breaking a block that is one of a lifeskill's sources.
        PlayerBlockBreakEvents.AFTER.register(new LifeskillExpEvent());

        // Skill runtimes tick at the start of each server tick.
        ServerTickEvents.START_SERVER_TICK.register(SkillRuntime::tick);

        // Rebuild the player class registry on server start and after datapack reloads
        ServerLifecycleEvents.SERVER_STARTED.register(server -> PlayerClassRegistry.rebuildFromAccess(server.registryAccess()));
        // SERVER_STARTED above covers the first build, and this covers later reloads, so the
        // registry follows data pack changes.
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resourceManager, success) -> {
            // A failed reload skips the rebuild, which leaves the registry built from the previous
            // registry access in place.
            if (success) {
                PlayerClassRegistry.rebuildFromAccess(server.registryAccess());
                LOGGER.info("Rebuilt PlayerClassRegistry after datapack reload");
            }
        });
        // Party End Tick
        ServerTickEvents.END_SERVER_TICK.register(s -> PartyManager.tick(s));
    }
}
