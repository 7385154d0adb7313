/*
 * After a non-player entity dies in the dungeon dimension, this resolves the dungeon that owns its
 * position and that dungeon's mob entry for the entity type. It then pays each online player in
 * the entity's damage tracker a share of the entry's fixed experience and class experience, scaled
 * by that player's damage percentage. Finally it reports the kill to DungeonPlacementHandler and
 * clears the tracker.
 */
package com.fenrolor.nawalo.common.event;

import com.fenrolor.leklai.common.component.cca.MobDamageTrackerComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.util.PlayerExpUtil;
import com.fenrolor.nawalo.common.Nawalo;
import com.fenrolor.nawalo.common.component.living.DungeonData;
import com.fenrolor.nawalo.common.component.living.NawaloMobData;
import com.fenrolor.nawalo.common.data.DungeonEntry;
import com.fenrolor.nawalo.common.dimension.DungeonPlacementHandler;

import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.NonNull;

public final class DungeonMobDeathEvent implements ServerLivingEntityEvents.AfterDeath {

    @Override
    public void afterDeath(@NonNull LivingEntity entity, @NonNull DamageSource source) {
        if (entity instanceof Player) return;
        if (!entity.level().dimension().equals(Nawalo.DUNGEON_WORLD)) return;

        Identifier dungeonId = DungeonPlacementHandler.getDungeonIdForPosition(entity.blockPosition());
        DungeonData dungeon = dungeonId != null ? DungeonEntry.get(dungeonId) : null;
        if (dungeon == null) return;

        NawaloMobData mobData = dungeon.findMobEntry(entity.getType());
        if (mobData == null) return;

        MobDamageTrackerComponent tracker = LeklaiEntityComponents.DMG_TRACKER.getNullable(entity);
        // A mob nobody damaged gives no experience and, because the method returns here, is not
        // reported as a kill either.
        if (tracker == null || tracker.getAllDamage().isEmpty()) return;

        ServerLevel world = (ServerLevel) entity.level();
        // Uses the custom name when present (DungeonMobStatOverride sets one on load), otherwise
        // the entity type's description.
        String displayName = entity.hasCustomName()
                ? entity.getCustomName().getString()
                : entity.getType().getDescription().getString();

        for (UUID playerId : tracker.getAllDamage().keySet()) {
            ServerPlayer damager = world.getServer().getPlayerList().getPlayer(playerId);
            // Offline damagers are skipped, and their share is not passed on to the others.
            if (damager == null) continue;

            float damagePercentage = tracker.getDamagePercentage(damager);
            if (damagePercentage <= 0) continue;

            PlayerExpUtil.distributeFixedKillExperience(damager, mobData.exp(), mobData.classExp(), damagePercentage, displayName);
        }

        DungeonPlacementHandler.onMobKilled(world.getServer(), entity.blockPosition());

        tracker.clearDamage();
    }
}
