package com.fenrolor.leklai.feature.damage.modifier;

import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;
import com.fenrolor.leklai.common.util.ParticleHandler;
import com.fenrolor.leklai.feature.damage.CombatModifier;
import com.fenrolor.leklai.feature.damage.DamageDebugStore;
import com.fenrolor.leklai.feature.damage.DamageUtil;

import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Back Attack Modifier - Applied when attacker is behind the target.
 * Grants the {@link LeklaiEntityAttributes#BACK_ATTACK} bonus as a multiplier
 * on top of {@link DamageUtil#specialAttack} and sends a back-attack
 * particle indicator.
 * <p>
 * Back-attack detection uses a 75-degree threshold from the target's
 * facing direction.
 * <p>
 * When the target is in a HARD CC state, this modifier yields — the down
 * attack modifier owns that hit.
 *
 * @see DownAttackModifier
 * @see AirAttackModifier
 */
public class BackAttackModifier implements CombatModifier {

    @Override
    public float apply(LivingEntity attacker, LivingEntity target, DamageSource source, float amount, boolean isCrit) {
        if (target instanceof Player targetPlayer) {
            PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.get(targetPlayer);
            // This yields on HARD CC, and the down modifier only fires on HARD CC, so the back and
            // down bonuses never both apply to a player target. Non-player targets skip this
            // check.
            if (cc.getCurrentTier() == PlayerCCResistanceComponent.CCTier.HARD) {
                DamageDebugStore.recordDetail("BackAttackModifier", "skip: target is in HARD CC; down attack owns this hit");
                return amount;
            }
        }

        Vec3 entityPos = target.position();
        Vec3 attackerPos = attacker.position();
        Vec3 damageVector = attackerPos.subtract(entityPos).normalize();
        // This is the yaw that faces from the target toward the attacker, in the same yaw
        // convention as entity rotation (0 faces +Z, so yaw = atan2(-x, z)). Scaling does not
        // change atan2, so only the horizontal direction matters.
        float damageDirection = (float) Math.toDegrees(Math.atan2(-damageVector.x, damageVector.z));
        // The difference is wrapped to [-180, 180], so the absolute value lies in 0..180. 0 means
        // the attacker is straight ahead of the target's head, not its body.
        float angleDifference = Math.abs(Mth.degreesDifference(target.getYHeadRot(), damageDirection));

        // The front arc is 150 degrees wide (±75), so most of the circle counts as a back attack.
        if (angleDifference >= 75.0f) {
            // Back attack detected
            ParticleHandler.sendBackAttack(target, attacker);
            float backBonus = (float) attacker.getAttributeValue(LeklaiEntityAttributes.BACK_ATTACK);
            float specialBonus = DamageUtil.specialAttack(attacker);
            // Bonuses add rather than compound. For example, back 0.3 and special 0.2 give ×1.5,
            // so 10 becomes 15.
            float totalMultiplier = 1.0f + backBonus + specialBonus;
            float backAttackAmount = amount * totalMultiplier;
            DamageDebugStore.recordDetail("BackAttackModifier", "applied: %.1f x %.2f = %.1f (+%.1f%% back, +%.1f%% special, angle %.1f)", amount, totalMultiplier, backAttackAmount, backBonus * 100, specialBonus * 100, angleDifference);
            return backAttackAmount;
        } else {
            DamageDebugStore.recordDetail("BackAttackModifier", "skip: angle %.1f is inside front arc (<75)", angleDifference);
            return amount;
        }
    }

    @Override
    public String name() {
        return "back_attack_modifier";
    }
}
