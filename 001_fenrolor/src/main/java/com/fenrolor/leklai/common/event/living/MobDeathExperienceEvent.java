/*
 * Gives kill experience after a non-player mob dies on the server, split among the players
 * recorded in the mob's damage tracker. Each tracked player who is still online and has a positive
 * damage share gets experience scaled by that share. The tracker is then cleared, so the same
 * damage cannot pay out again.
 */
package com.fenrolor.leklai.common.event.living;

import com.fenrolor.leklai.common.component.cca.MobDamageTrackerComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.util.PlayerExpUtil;

import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class MobDeathExperienceEvent implements ServerLivingEntityEvents.AfterDeath {

    /**
     * Each call adds another listener, so this should run once at startup.
     */
    public static void register() {
        ServerLivingEntityEvents.AFTER_DEATH.register(new MobDeathExperienceEvent());
    }
    @Override
    public void afterDeath(LivingEntity entity, DamageSource damageSource) {
        if (entity instanceof Player || entity.level().isClientSide()) return;

        // Returns null for entities that have no damage tracker attached, and the handler then
        // does nothing.
        final MobDamageTrackerComponent tracker = LeklaiEntityComponents.DMG_TRACKER.getNullable(entity);

        if (tracker == null) return;

        // Get all tracked damage and their corresponding players
        final Map<UUID, Float> damageMap = tracker.getAllDamage();

        if (damageMap.isEmpty()) return;

        final ServerLevel world = (ServerLevel) entity.level();
        final String entityName = entity.getType().getDescription().getString();

        damageMap.entrySet().forEach(entry -> {
            final UUID playerId = entry.getKey();
            final ServerPlayer damager = world.getServer().getPlayerList().getPlayer(playerId);
            // A player who dealt damage but is now offline gets nothing, and their share is not
            // passed on to the others.
            if (damager == null) return;

            final float damagePercentage = tracker.getDamagePercentage(damager);
            if (damagePercentage <= 0) return;

            PlayerExpUtil.distributeKillExperience(damager, entity, damagePercentage, entityName);
        });

        // Clear tracking data for this mob
        tracker.clearDamage();
    }
}
