package com.fenrolor.leklai.mixin.core.skillcast.client;

import com.fenrolor.leklai.system.skill.SkillCastingManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1309.class)
public abstract class LivingEntityMixin {

    @Inject(method = "method_6033", at = @At("HEAD"))
    private void onHealthSet(float health, CallbackInfo ci) {
        class_1309 entity = (class_1309) (Object) this;
        if (!(entity instanceof class_746)) return;

        float currentHealth = entity.method_6032();

        if (health < currentHealth) {  // Taking damage
            float damage = currentHealth - health;

            //  Only a loss of at least 0.5 health counts
            if (damage >= 0.5f) {
                SkillCastingManager castingManager = SkillCastingManager.getInstance();
                //  INTERRUPT the SKILL if it is in action and can be interrupted
                if (castingManager.canBeInterrupted() && castingManager.isInAction()) {
                    castingManager.interruptSkill();
                }
            }
        }
    }
}
