/*
 * Harmful effect that sends clients a true stun sync when it starts on an entity and a false one
 * when it is removed.
 */
package com.fenrolor.leklai.common.statuseffect;

import com.fenrolor.leklai.common.network.client.SendStunSyncPayloadS2C;

import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class StunEffect extends CleanUpEffect {

    public StunEffect() {
        super(MobEffectCategory.HARMFUL);
    }

    @Override
    public void onEffectStarted(LivingEntity livingEntity, int amplifier) {
        SendStunSyncPayloadS2C.send(livingEntity, true);
    }

    @Override
    public void onRemoved(LivingEntity livingEntity) {
        // Flags the entity so its motion is resent on removal.
        livingEntity.hurtMarked = true;
        SendStunSyncPayloadS2C.send(livingEntity, false);
    }
}
