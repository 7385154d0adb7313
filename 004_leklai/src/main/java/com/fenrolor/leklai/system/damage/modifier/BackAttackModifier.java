package com.fenrolor.leklai.system.damage.modifier;

import com.fenrolor.leklai.client.util.ParticleHandler;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.init.LeklaiEntityAttributes;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.damage.CombatModifier;
import com.fenrolor.leklai.system.damage.DamageUtil;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * Detect and apply back attack bonus
 */
public class BackAttackModifier implements CombatModifier {
    private static final boolean DEBUG = false;

    private static void debugLog(String message, Object... args) {}

    /**
     * For a player target under HARD CC this returns the amount unchanged, so DownAttackModifier
     * is then the only positional bonus. Non-player targets skip the CC check entirely.
     */
    @Override
    public float apply(class_1309 attacker, class_1309 target, class_1282 source, float amount, boolean isCrit) {
        // CC IMMUNITY: Can't take damage bonus on HARD CC tier
        if (target instanceof class_1657 targetPlayer) {
            var cc = LeklaiEntityComponents.CC_CONTROLLER.get(targetPlayer);
            if (cc.getCurrentTier() == PlayerCCResistanceComponent.CCTier.HARD) {
                return amount; // No back attack bonus when target is HARD CC'd
            }
        }

        // The wrapped yaw difference is kept within 0..180 degrees, and exactly 75 already counts
        // as behind.
        class_243 entityPos = target.method_73189();
        class_243 attackerPos = attacker.method_73189();

        // Calculate direction from entity to attacker
        class_243 damageVector = attackerPos.method_1020(entityPos).method_1029();

        // Convert vector to yaw (Minecraft yaw system)
        // Minecraft uses: 0° = South, 90° = West, 180° = North, 270° = East
        float damageDirection = (float) Math.toDegrees(Math.atan2(-damageVector.field_1352, damageVector.field_1350));

        // Calculate angle difference between entity's facing direction and damage direction
        float angleDifference = Math.abs(class_3532.method_15381(target.method_5791(), damageDirection));

        // [!] 75° THRESHOLD: If attacker is behind (>75°), apply back attack bonus
        if (angleDifference >= 75.0f) {
            // Particles are sent for every qualifying hit, even when both bonuses are 0 and the
            // damage does not change.
            ParticleHandler.sendBackAttack(target, attacker);

            // Back attack damage bonus:
            // 1. LeklaiEntityAttributes.BACK_ATTACK: Player attribute allowing invest for % bonus
            // 2. DamageUtil.specialAttack(): bonus from Special Attack status effect
            float backAttackBonus = (float) attacker.method_45325(LeklaiEntityAttributes.BACK_ATTACK); // Player attribute
            float specialAttackBonus = DamageUtil.specialAttack(attacker); // Special Attack effect

            // Combine bonuses: base multiplier (1.0) + attribute bonus + special attack bonus
            float backAttackMultiplier = 1.0f + backAttackBonus + specialAttackBonus;

            // Both bonuses are fractions added to 1.0, not multiplied by each other. For example,
            // 10 × (1 + 0.2 back + 0.1 special) = 13.
            float newAmount = amount * backAttackMultiplier;
            debugLog("[P110] Back attack: %.1f × %.2f = %.1f (+%.1f%% back, +%.1f%% special)",
                    amount, backAttackMultiplier, newAmount, backAttackBonus * 100, specialAttackBonus * 100);
            return newAmount;
        }

        return amount;
    }

    @Override
    public int priority() {
        return 110;
    }

    @Override
    public String name() {
        return "back_attack_modifier";
    }
}
