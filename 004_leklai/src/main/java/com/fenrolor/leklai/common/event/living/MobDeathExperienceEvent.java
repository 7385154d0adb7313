/*
 * Turns the damage recorded on a dying non-player entity into kill experience for the players who
 * dealt it. After a server-side death it reads the tracker's per-UUID damage map, resolves each
 * UUID to a connected player, asks the tracker for that player's share and passes it to
 * PlayerExpUtil, then clears the tracker.
 */
package com.fenrolor.leklai.common.event.living;

import com.fenrolor.leklai.common.component.cca.MobDamageTrackerComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.util.PlayerExpUtil;

import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class MobDeathExperienceEvent implements ServerLivingEntityEvents.AfterDeath {

    public static void register() {
        ServerLivingEntityEvents.AFTER_DEATH.register(new MobDeathExperienceEvent());
    }

    @Override
    public void afterDeath(class_1309 entity, class_1282 damageSource) {
        // Returning when method_8608 is true also keeps the class_3218 cast further down valid.
        if (entity instanceof class_1657 || entity.method_73183().method_8608()) {
            return;
        }

        MobDamageTrackerComponent tracker = LeklaiEntityComponents.DMG_TRACKER.getNullable(entity);
        if (tracker == null) {
            return;
        }

        Map<UUID, Float> damageMap = tracker.getAllDamage();
        if (damageMap.isEmpty()) {
            return;
        }

        class_3218 world = (class_3218) entity.method_73183();
        String entityName = entity.method_5864().method_5897().getString();

        damageMap.entrySet().stream().forEach(entry -> {
            UUID playerId = entry.getKey();
            // UUIDs that the server's player list cannot resolve are skipped, so those damagers
            // get no experience.
            class_3222 damager = world.method_8503().method_3760().method_14602(playerId);

            if (damager == null) {
                return;
            }

            float damagePercentage = tracker.getDamagePercentage(damager);
            if (damagePercentage <= 0) {
                return;
            }

            PlayerExpUtil.distributeKillExperience(damager, entity, damagePercentage, entityName);
        });

        // Clearing runs only after the loop, so every share is taken from the full map.
        tracker.clearDamage();
    }
}
