/*
 * Resets a player's progression state after a death and prepares it when the player joins. On a
 * death respawn it first removes every stat modifier source recorded on the new player's level
 * component. It then resets the level, class, nutrition and excretion components and refills
 * health. On join it initializes the class and lifeskill components, sends skill cooldowns to the
 * client and resyncs the player's party if there is one.
 */
package com.fenrolor.leklai.common.event.player;

import com.fenrolor.leklai.common.component.cca.ExcretionComponent;
import com.fenrolor.leklai.common.component.cca.LivingLevelComponent;
import com.fenrolor.leklai.common.component.cca.PlayerClassComponent;
import com.fenrolor.leklai.common.component.cca.PlayerLifeskillComponent;
import com.fenrolor.leklai.common.component.cca.PlayerNutritionComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.util.StatModifierHelper;
import com.fenrolor.leklai.system.party.Party;
import com.fenrolor.leklai.system.party.PartyManager;
import com.fenrolor.leklai.system.skill.SkillManager;
import com.fenrolor.leklai.system.stat.StatTypes;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class InitPlayerClassEvent implements ServerPlayerEvents.AfterRespawn, ServerPlayConnectionEvents.Join {
    private static final InitPlayerClassEvent INSTANCE = new InitPlayerClassEvent();

    public static void register() {
        ServerPlayerEvents.AFTER_RESPAWN.register(INSTANCE);
        ServerPlayConnectionEvents.JOIN.register(INSTANCE);
    }

    @Override
    public void afterRespawn(class_3222 oldPlayer, class_3222 newPlayer, boolean alive) {
        // alive is true when the player is copied without dying, such as when leaving the End;
        // those respawns keep all state.
        if (alive) {
            return;
        }
        LivingLevelComponent levelComponent = LeklaiEntityComponents.LIVING_LEVEL.get(newPlayer);
        PlayerClassComponent classComponent = LeklaiEntityComponents.PLAYER_CLASS.get(newPlayer);

        // Sources from every stat type go into a set first, so a source shared by several stats is
        // removed once, and no map is read while removals run.
        Set<String> allModifierSources = new HashSet<>();
        for (StatTypes statType : StatTypes.values()) {
            Map<String, Integer> modifiers = levelComponent.getStatByType(statType).getTemporaryModifiers();
            allModifierSources.addAll(modifiers.keySet());
        }
        for (String source : allModifierSources) {
            StatModifierHelper.removeAllModifiersFromSource(newPlayer, source);
        }
        levelComponent.handleRespawn();
        classComponent.respawn();

        PlayerNutritionComponent nutritionComponent = LeklaiEntityComponents.PLAYER_NUTRITION.get(newPlayer);
        nutritionComponent.onDeath();
        ExcretionComponent excretionComponent = LeklaiEntityComponents.EXCRETION.get(newPlayer);
        excretionComponent.onDeath();
        // Runs last, so health is set to the max health as it stands after the resets above.
        newPlayer.method_6033(newPlayer.method_6063());
    }

    @Override
    public void onPlayReady(class_3244 serverPlayNetworkHandler, PacketSender packetSender, MinecraftServer minecraftServer) {
        class_3222 player = serverPlayNetworkHandler.method_32311();
        PlayerClassComponent classComponent = LeklaiEntityComponents.PLAYER_CLASS.get(player);
        // The class and lifeskill components are initialized on every join, before cooldowns and
        // party data are sent.
        classComponent.initialize();

        PlayerLifeskillComponent lifeskillComponent = LeklaiEntityComponents.PLAYER_LIFESKILL.get(player);
        lifeskillComponent.initialize();

        SkillManager.syncCooldownsToClient(player);

        Party party = PartyManager.getPlayerParty(player);
        // A player who is not in a party gets a null party, and no sync is sent.
        if (party != null) {
            PartyManager.syncPartyToMembers(party, minecraftServer);
        }
    }
}
