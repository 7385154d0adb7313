package com.fenrolor.leklai.mixin.core.damage;

import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;
import com.fenrolor.leklai.feature.damage.CombatModifierRegistry;
import com.fenrolor.leklai.feature.damage.DamageUtil;
import com.fenrolor.leklai.feature.damage.pipeline.DamagePipeline;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Leklai's damage in the living entity's damage path:
 * <ol>
 *   <li>{@code hurtServer}: the damage a living attacker deals is modified by the {@link CombatModifierRegistry}
 *       modifiers ({@link DamageUtil#calculateDamage}) before the hit is taken; the hit is critical by the attacker's
 *       {@link LeklaiEntityAttributes#CRIT_CHANCE}.</li>
 *   <li>{@code getDamageAfterArmorAbsorb}: replaced by Leklai's armor ({@link DamageUtil#getDamageAfterArmor}), then the
 *       {@link DamagePipeline} ({@link DamageUtil#damageResistanceModifier}), which sends the damage numbers.</li>
 * </ol>
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityDamageMixin {

    /**
     * With argsOnly at HEAD, the damage argument is rewritten before hurtServer reads it.
     */
    @ModifyVariable(method = "hurtServer", at = @At("HEAD"), argsOnly = true)
    private float applyCombatModifiers(float amount, ServerLevel level, DamageSource source, float original) {
        return leklai$outgoingDamage((LivingEntity) (Object) this, source, amount);
    }

    /**
     * Cancelling at HEAD means vanilla armor absorption never runs; Leklai's armor fully replaces
     * it.
     */
    @Inject(method = "getDamageAfterArmorAbsorb", at = @At("HEAD"), cancellable = true)
    private void applyArmorAndResistances(DamageSource source, float amount, CallbackInfoReturnable<Float> cir) {
        cir.setReturnValue(leklai$incomingDamage((LivingEntity) (Object) this, source, amount));
    }

    @Unique
    private static float leklai$outgoingDamage(LivingEntity target, DamageSource source, float amount) {
        // Damage without a living attacker, or damage an entity deals to itself, passes unchanged.
        if (!(source.getEntity() instanceof LivingEntity attacker) || attacker == target) return amount;
        // nextFloat is in [0, 1), so a crit chance of 0.25 crits about a quarter of hits, 0 never
        // crits and 1 or more always crits.
        boolean isCrit = attacker.getRandom().nextFloat() < attacker.getAttributeValue(LeklaiEntityAttributes.CRIT_CHANCE);
        return DamageUtil.calculateDamage(target, attacker, source, amount, isCrit);
    }

    @Unique
    private static float leklai$incomingDamage(LivingEntity self, DamageSource source, float amount) {
        // Armor is applied first, then resistances to what remains.
        float afterArmor = DamageUtil.getDamageAfterArmor(self, source, amount);
        return DamageUtil.damageResistanceModifier(self, afterArmor, source);
    }
}
