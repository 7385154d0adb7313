/*
 * Gives each newly loaded non-player class_1309 entity's damage tracker the value from method_6063
 * as its max health, on every server entity load.
 */
package com.fenrolor.leklai.common.event.living;

import com.fenrolor.leklai.common.component.cca.MobDamageTrackerComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3218;

public final class InitDamageTrackerEvent implements ServerEntityEvents.Load {

    public static void register() {
        ServerEntityEvents.ENTITY_LOAD.register(new InitDamageTrackerEvent());
    }

    @Override
    public void onLoad(class_1297 entity, class_3218 world) {
        // Skip players, only handle living entities
        if (!(entity instanceof class_1309 livingEntity) ||
                entity instanceof class_1657) {
            return;
        }

        // Get the mob's damage tracker and set its max health
        MobDamageTrackerComponent tracker = LeklaiEntityComponents.DMG_TRACKER.getNullable(livingEntity);
        // Entities with no tracker component are skipped, and the value is set again every time
        // the entity loads, not only when it first spawns.
        if (tracker != null) {
            tracker.setMaxHealth(livingEntity.method_6063());
        }
    }
}
