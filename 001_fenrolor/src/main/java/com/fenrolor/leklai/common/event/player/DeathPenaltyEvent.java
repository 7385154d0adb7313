/*
 * After a death, the death penalty is applied to a server-side player. This happens only when the
 * server config enables it and LivingEntityUtil counts the damage source as a monster kill.
 */
package com.fenrolor.leklai.common.event.player;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.common.util.PlayerExpUtil;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.NonNull;

public final class DeathPenaltyEvent implements ServerLivingEntityEvents.AfterDeath {
    @Override
    public void afterDeath(@NonNull LivingEntity livingEntity, @NonNull DamageSource damageSource) {
        // Non-players and client-side deaths stop here, so the later checks only ever see a
        // ServerPlayer.
        if (!(livingEntity instanceof ServerPlayer player) || livingEntity.level().isClientSide()) return;
        if (!LeklaiServerConfig.getInstance().enableDeathPenalty) return;
        // Any death the helper does not count as a monster kill carries no penalty at all.
        if (!LivingEntityUtil.isKilledByMonster(damageSource)) return;

        // Apply death penalty
        PlayerExpUtil.applyDeathPenalty(player, damageSource);
    }
}
