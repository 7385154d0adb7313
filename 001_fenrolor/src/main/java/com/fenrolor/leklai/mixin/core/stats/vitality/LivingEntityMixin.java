/*
 * Adds vitality effects to every living entity: periodic regeneration in aiStep, scaling of all
 * healing by a heal-effectiveness attribute, and reduction of magic and wither damage by that same
 * attribute. Regeneration goes through heal, so regen amounts are scaled by effectiveness too. The
 * damage path depends on call order: hurtServer stores its DamageSource in a field first, and
 * actuallyHurt later reads it, because the modifier there receives only the damage amount.
 */
package com.fenrolor.leklai.mixin.core.stats.vitality;

import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;
import com.fenrolor.leklai.common.util.LivingEntityUtil;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin extends Entity {

    public LivingEntityMixin(EntityType<?> type, Level world) {
        super(type, world);
    }

    /**
     * Holds the source of the latest hurtServer call on this entity. It is only overwritten by the
     * next such call, so actuallyHurt sees whatever source was stored last.
     */
    @Unique
    private DamageSource leklai$pendingSource;

    @Shadow
    public abstract double getAttributeValue(Holder<Attribute> attribute);

    @Shadow
    public abstract void heal(float amount);

    @Inject(method = "aiStep", at = @At("TAIL"))
    private void natureHealthRegen(CallbackInfo ci) {
        if ((LivingEntity)(Object) this instanceof Player player) {
            boolean isSitting = LivingEntityUtil.isPlayerSitting(player);
            boolean isIdle = LivingEntityUtil.isPlayerIdle(player);

            float healthRegen = (float) this.getAttributeValue(LeklaiEntityAttributes.HEALTH_REGEN);

            // Players regenerate more often the less they move: every 60 ticks while sitting,
            // every 120 while idle and every 240 otherwise. The check uses tickCount modulo the
            // interval, so tick 0 and each multiple of the interval heal.
            int healthRegenInterval;

            if (isSitting) {
                healthRegenInterval = 60;
            } else if (isIdle) {
                healthRegenInterval = 120;
            } else {
                healthRegenInterval = 240;
            }

            if (healthRegen > 0F && this.tickCount % healthRegenInterval == 0) {
                this.heal(healthRegen);
            }

            // Passive regen is an extra heal on its own 100-tick cycle and stacks with the heal
            // above. At tick 300 a sitting player gets both, since 300 is a multiple of 60 and of
            // 100.
            if (isSitting) {
                float passiveRegen = (float) this.getAttributeValue(LeklaiEntityAttributes.PASSIVE_HEALTH_REGEN);
                if (passiveRegen > 0F && this.tickCount % 100 == 0) {
                    this.heal(passiveRegen);
                }
            }
        } else {
            float healthRegen = (float) this.getAttributeValue(LeklaiEntityAttributes.HEALTH_REGEN);
            if (healthRegen > 0F && this.tickCount % 240 == 0) {
                this.heal(healthRegen);
            }
        }
    }

    @ModifyVariable(method = "heal", at = @At("HEAD"), argsOnly = true, name = "heal")
    private float scaleHealByEffectiveness(float heal) {
        double eff = this.getAttributeValue(LeklaiEntityAttributes.HEAL_EFFECTIVE);
        if (eff == 0.0) return heal;
        // Effectiveness is added to 1 and floored at 0. A value of 0.5 turns a heal of 4 into 6,
        // -0.5 halves it, and -1.5 or below cancels healing entirely.
        return (float) (heal * Math.max(0.0, 1.0 + eff));
    }

    @Inject(method = "hurtServer", at = @At("HEAD"))
    private void captureDamageSource(ServerLevel level, DamageSource source, float damage,
                                     CallbackInfoReturnable<Boolean> cir) {
        this.leklai$pendingSource = source;
    }

    @ModifyVariable(method = "actuallyHurt", at = @At("HEAD"), argsOnly = true, name = "dmg")
    private float reduceDotDamage(float dmg) {
        DamageSource src = this.leklai$pendingSource;
        if (src != null && (src.is(DamageTypes.MAGIC) || src.is(DamageTypes.WITHER))) {
            double eff = this.getAttributeValue(LeklaiEntityAttributes.HEAL_EFFECTIVE);
            // Only positive effectiveness reduces damage, and values of 1 or more reduce it to 0.
            // An effectiveness of 0.3 turns 10 magic damage into 7.
            if (eff <= 0.0) return dmg;
            return (float) (dmg * Math.max(0.0, 1.0 - eff));
        }
        return dmg;
    }
}
