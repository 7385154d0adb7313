/*
 * When a non-player living entity loads into a server level, its current maximum health is
 * recorded on its damage tracker. Only Mob entities are given a tracker, so other living entities
 * such as armor stands find none and are skipped.
 */
package com.fenrolor.leklai.common.event.living;

import com.fenrolor.leklai.common.component.cca.MobDamageTrackerComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.NonNull;

public final class InitDamageTrackerEvent implements ServerEntityEvents.Load {
    @Override
    public void onLoad(@NonNull Entity entity, @NonNull ServerLevel serverWorld) {
        if (!(entity instanceof LivingEntity living) || living instanceof Player) return;
        // getNullable yields null for entities without a tracker instead of failing, which the
        // check below relies on.
        MobDamageTrackerComponent tracker = LeklaiEntityComponents.DMG_TRACKER.getNullable(living);
        if (tracker != null) {
            tracker.setMaxHealth(living.getMaxHealth());
        }
    }
}
