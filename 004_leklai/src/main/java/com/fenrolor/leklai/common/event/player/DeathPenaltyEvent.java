/*
 * Applies PlayerExpUtil's death penalty when a class_3222 player dies on the server, but only if
 * the server config enables it and LivingEntityUtil judges the damage source to be a monster kill.
 */
package com.fenrolor.leklai.common.event.player;

import com.fenrolor.leklai.LeklaiServerConfig;
import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.common.util.PlayerExpUtil;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_3222;

public final class DeathPenaltyEvent implements ServerLivingEntityEvents.AfterDeath {
    /**
     * One shared instance is registered; it holds no state.
     */
    private static final DeathPenaltyEvent INSTANCE = new DeathPenaltyEvent();

    public static void register() {
        ServerLivingEntityEvents.AFTER_DEATH.register(INSTANCE);
    }

    @Override
    public void afterDeath(class_1309 livingEntity, class_1282 damageSource) {
        if (!(livingEntity instanceof class_3222 player) || livingEntity.method_73183().method_8608()) return;

        if (!LeklaiServerConfig.getInstance().enableDeathPenalty) return;

        if (!LivingEntityUtil.isKilledByMonster(damageSource)) return;

        PlayerExpUtil.applyDeathPenalty(player, damageSource);
    }

}
