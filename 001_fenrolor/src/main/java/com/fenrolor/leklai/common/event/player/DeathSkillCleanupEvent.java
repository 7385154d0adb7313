/*
 * Runs after every living entity's death. For players it interrupts any cast through SkillRuntime
 * and then clears statuses through SkillUtil, and for every other entity it does nothing.
 */
package com.fenrolor.leklai.common.event.player;

import com.fenrolor.leklai.common.util.SkillUtil;
import com.fenrolor.leklai.feature.skill.runtime.SkillRuntime;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.NonNull;

/**
 * Clears skill state on death.
 */
public final class DeathSkillCleanupEvent implements ServerLivingEntityEvents.AfterDeath {
    @Override
    public void afterDeath(@NonNull LivingEntity livingEntity, @NonNull DamageSource damageSource) {
        // Mob and other non-player deaths also reach this listener and return here.
        if (!(livingEntity instanceof ServerPlayer player)) return;
        // Stop any cast in progress, then clear skill statuses.
        SkillRuntime.interruptCasting(player);
        SkillUtil.Status.clearAll(player);
    }
}
