/*
 * Watches health updates on the client's own player and interrupts the active skill cast when
 * health drops far enough. The hook runs at the head of setHealth, before the new value is stored,
 * so getHealth still returns the old value to compare against.
 */
package com.fenrolor.leklai.mixin.core.skillcast.client;

import com.fenrolor.leklai.feature.skill.runtime.client.ClientSkillRuntime;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {

    @Inject(method = "setHealth", at = @At("HEAD"))
    private void onHealthSet(float health, CallbackInfo ci) {
        LivingEntity entity = (LivingEntity) (Object) this;
        // Every living entity runs setHealth; only the LocalPlayer instance feeds the interrupt
        // check.
        if (!(entity instanceof LocalPlayer)) return;

        float currentHealth = entity.getHealth();

        if (health < currentHealth) {  // Taking damage
            // Example: going from 20 to 19.6 gives 0.4 and is ignored, while 20 to 19.5 gives 0.5
            // and may interrupt. Healing or an unchanged value never interrupts.
            float damage = currentHealth - health;

            //  Only a loss of at least 0.5 health counts
            if (damage >= 0.5f) {
                ClientSkillRuntime castingManager = ClientSkillRuntime.getInstance();
                //  INTERRUPT the SKILL if it is in action and can be interrupted
                if (castingManager.canBeInterrupted() && castingManager.isInAction()) {
                    castingManager.interruptSkill();
                }
            }
        }
    }
}
