/*
 * Resets class state when a player respawns after death and sets it up when a player joins. On
 * respawn it first strips every temporary stat modifier, which the ALWAYS_COPY living-stat
 * component carries onto the new player object. It then resets level and class state and heals the
 * player to full. On join it initializes the class and lifeskill components, resends skill
 * cooldowns and refreshes the player's party, if any.
 */
package com.fenrolor.leklai.common.event.player;

import com.fenrolor.leklai.common.component.cca.LivingLevelComponent;
import com.fenrolor.leklai.common.component.cca.LivingStatComponent;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.component.cca.PlayerLifeskillComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.util.StatModifierHelper;
import com.fenrolor.leklai.feature.party.PartyManager;
import com.fenrolor.leklai.feature.playerclass.stat.StatTypes;
import com.fenrolor.leklai.feature.skill.runtime.SkillRuntime;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.jspecify.annotations.NonNull;

public final class InitPlayerClassEvent implements ServerPlayerEvents.AfterRespawn, ServerPlayConnectionEvents.Join {
    @Override
    public void afterRespawn(@NonNull ServerPlayer oldPlayer, @NonNull ServerPlayer newPlayer, boolean alive) {
        // alive is true when the old player was still alive, as when leaving the End; no death
        // happened then, so the copied modifiers and health are kept.
        if (alive) {
            return;
        }
        LivingLevelComponent levelComponent = LeklaiEntityComponents.LIVING_LEVEL.get(newPlayer);
        LivingStatComponent statComponent = LeklaiEntityComponents.LIVING_STAT.get(newPlayer);
        PlayerClassComponent classComponent = LeklaiEntityComponents.PLAYER_CLASS.get(newPlayer);

        // Gather all unique modifier sources from all stat types
        Set<String> allModifierSources = new HashSet<>();
        // Sources are gathered into a set before anything is removed, so a source present on two
        // stat types is passed to the helper once rather than twice.
        for (StatTypes statType : StatTypes.values()) {
            Map<String, Integer> modifiers = statComponent.getStat(statType).getTemporaryModifiers();
            allModifierSources.addAll(modifiers.keySet());
        }

        // Remove the modifiers of each source through StatModifierHelper
        for (String source : allModifierSources) {
            // Removal goes through StatModifierHelper for each source rather than editing the maps
            // read above.
            StatModifierHelper.removeAllModifiersFromSource(newPlayer, source);
        }

        levelComponent.handleRespawn();
        classComponent.respawn();
        // Health is set last, so getMaxHealth is read after the modifier removal and the level and
        // class resets have run.
        newPlayer.setHealth(newPlayer.getMaxHealth());
    }

    @Override
    public void onPlayReady(ServerGamePacketListenerImpl serverPlayNetworkHandler, @NonNull PacketSender packetSender, @NonNull MinecraftServer server) {
        ServerPlayer player = serverPlayNetworkHandler.getPlayer();
        PlayerClassComponent classComponent = LeklaiEntityComponents.PLAYER_CLASS.get(player);
        // Both components are initialized on every join, the first join included.
        classComponent.initialize();
        PlayerLifeskillComponent lifeskillComponent = LeklaiEntityComponents.PLAYER_LIFESKILL.get(player);
        lifeskillComponent.initialize();

        // Resend skill cooldowns to the joining client.
        SkillRuntime.syncCooldownsToClient(player);

        // getPlayerParty may return null for a player with no party; the Optional then skips the
        // sync.
        Optional.ofNullable(PartyManager.getPlayerParty(player)).ifPresent(party ->
            PartyManager.syncPartyToMembers(party, server));
    }
}
