package com.fenrolor.leklai.common.event.player;

import com.fenrolor.leklai.common.util.SkillUtil;
import com.fenrolor.leklai.system.skill.SkillManager;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_3222;

/**
 * Subscribes to Fabric's {@link ServerLivingEntityEvents#AFTER_DEATH} and, when
 * a server player dies, interrupts any skill being cast and clears all skill
 * statuses.
 */
public final class DeathSkillCleanupEvent implements ServerLivingEntityEvents.AfterDeath {
    private static final DeathSkillCleanupEvent INSTANCE = new DeathSkillCleanupEvent();

    public static void register() {
        ServerLivingEntityEvents.AFTER_DEATH.register(INSTANCE);
    }

    @Override
    public void afterDeath(class_1309 livingEntity, class_1282 damageSource) {
        // Only class_3222 entities are cleaned up; any other dying entity returns immediately.
        if (!(livingEntity instanceof class_3222 player)) return;
        // Casting is interrupted first, and then every skill status is cleared.
        SkillManager.interruptCasting(player);
        SkillUtil.Status.clearAll(player);
    }
}
