/*
 * Runs the common mod setup: onInitialize loads the server config, initializes registries,
 * payloads, commands, skills, status effects, particles and the damage systems, then registers the
 * living and player event hooks. SkillManager.tick is hooked to the start of every server tick and
 * PartyManager.tick to its end. PlayerClassRegistry is rebuilt from server.method_30611() when the
 * server starts and again after each successful data pack reload. The id helper is the shared way
 * to build values under MODID.
 */
package com.fenrolor.leklai;

import com.fenrolor.leklai.common.event.living.InitDamageTrackerEvent;
import com.fenrolor.leklai.common.event.living.MobDeathExperienceEvent;
import com.fenrolor.leklai.common.event.living.MobSpawnStatsEvent;
import com.fenrolor.leklai.common.event.player.DeathPenaltyEvent;
import com.fenrolor.leklai.common.event.player.InitPlayerClassEvent;
import com.fenrolor.leklai.common.event.player.MarkDamageTrackerEvent;
import com.fenrolor.leklai.common.event.player.PlayerDisconnectCleanupEvent;
import com.fenrolor.leklai.common.init.LekLaiParticle;
import com.fenrolor.leklai.common.init.LeklaiPayloads;
import com.fenrolor.leklai.common.init.ModClassesSkill;
import com.fenrolor.leklai.common.init.ModCommands;
import com.fenrolor.leklai.common.init.ModDynamicRegistries;
import com.fenrolor.leklai.common.init.ModElementMapping;
import com.fenrolor.leklai.common.init.ModStatusEffects;
import com.fenrolor.leklai.system.classes.PlayerClassRegistry;
import com.fenrolor.leklai.system.damage.CombatModifierRegistry;
import com.fenrolor.leklai.system.damage.pipeline.DamagePipeline;
import com.fenrolor.leklai.system.damage.resolver.ElementResolverChain;
import com.fenrolor.leklai.system.party.PartyManager;
import com.fenrolor.leklai.system.skill.SkillManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Leklai implements ModInitializer {
    public final static String MODID = "leklai";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    /**
     * Passes MODID as the first argument and the caller's path as the second, e.g. id("spark")
     * calls method_60655 with "leklai" and "spark".
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MODID, path);
    }

    @Override
    public void onInitialize() {
        // Initialize config system first
        LeklaiServerConfig.HANDLER.load();
        
        // Bootstrap dynamic registries
        ModDynamicRegistries.init();
        ModElementMapping.init();

        LeklaiPayloads.init();
        ModCommands.init();
        ModClassesSkill.init();
        ModStatusEffects.init();
        LekLaiParticle.init();
        CombatModifierRegistry.init();
        DamagePipeline.init();
        ElementResolverChain.init();

        // The event hooks are registered only after every init call above has run, so each handler
        // is added once the systems it may use have been set up.
        InitDamageTrackerEvent.register();
        InitPlayerClassEvent.register();
        MobSpawnStatsEvent.register();
        MobDeathExperienceEvent.register();
        MarkDamageTrackerEvent.register();
        PlayerDisconnectCleanupEvent.register();
        DeathPenaltyEvent.register();

        // Within one server tick SkillManager.tick runs at START_SERVER_TICK, before that tick's
        // world updates, and PartyManager.tick runs at END_SERVER_TICK, after them.
        ServerTickEvents.START_SERVER_TICK.register(SkillManager::tick);
        ServerTickEvents.END_SERVER_TICK.register(PartyManager::tick);

        // Rebuild PlayerClassRegistry on server start and after successful data pack reloads
        ServerLifecycleEvents.SERVER_STARTED.register(server ->
                PlayerClassRegistry.rebuildFromAccess(server.method_30611()));
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resourceManager, success) -> {
            // A failed reload skips both the rebuild and the log line, leaving PlayerClassRegistry
            // with whatever the last rebuild produced.
            if (success) {
                PlayerClassRegistry.rebuildFromAccess(server.method_30611());
                LOGGER.info("Rebuilt PlayerClassRegistry after datapack reload");
            }
        });
    }
}
