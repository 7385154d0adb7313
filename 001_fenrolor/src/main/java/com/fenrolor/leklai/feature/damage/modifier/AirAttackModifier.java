/*
 * Doubles incoming damage on a player target held in FLOAT crowd control, but only while the
 * control's elapsed tick sits in the "airborne" phase of that control type's animation timing
 * entry. A missing timing entry, or one with no phases, counts as airborne, so the bonus then
 * covers the whole float. Every skip path returns the amount untouched and logs its reason to the
 * debug store, and the applied path also sends the air-attack particle cue.
 */
package com.fenrolor.leklai.feature.damage.modifier;

import com.fenrolor.leklai.common.animation.AnimTimingData;
import com.fenrolor.leklai.common.component.cca.PlayerCCResistanceComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.util.ParticleHandler;
import com.fenrolor.leklai.feature.damage.CombatModifier;
import com.fenrolor.leklai.feature.damage.DamageDebugStore;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Air Attack Modifier - Applied when the hit connects on a player who is
 * FLOATING/airborne.
 * <p>
 * Checks that:
 * 1. Target is a player
 * 2. Target has a FLOAT CC active
 * 3. Target is in the "airborne" phase of the float animation
 *
 * @see DownAttackModifier
 * @see BackAttackModifier
 */
public class AirAttackModifier implements CombatModifier {

    @Override
    public float apply(LivingEntity attacker, LivingEntity target, DamageSource source, float amount, boolean isCrit) {
        if (target instanceof Player targetPlayer) {
            PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.get(targetPlayer);
            PlayerCCResistanceComponent.CCType ccType = cc.getActiveCCType();

            if (ccType != PlayerCCResistanceComponent.CCType.FLOAT) {
                DamageDebugStore.recordDetail("AirAttackModifier", "skip: no FLOAT CC active");
                return amount;
            }

            AnimTimingData.Entry entry = AnimTimingData.get(ccType.id);
            int elapsedTick = cc.getElapsedCCTick();

            // Short-circuit order matters: a null entry or an empty phase list takes the bonus
            // without ever calling isInPhase, so the else branch below always has a non-null entry
            // with phases to name.
            if (entry == null || entry.phases().isEmpty() || entry.isInPhase(elapsedTick, "airborne")) {
                float airBonus = 1.0f;
                float totalMultiplier = 1.0f + airBonus;
                // The bonus is a fixed +100% that ignores attacker stats, so 12.0 damage becomes
                // 12.0 x 2.0 = 24.0.
                float airAmount = amount * totalMultiplier;
                ParticleHandler.sendAirAttack(target, attacker);
                DamageDebugStore.recordDetail("AirAttackModifier", "applied: %.1f x %.2f = %.1f (+100%% air, tick %d)", amount, totalMultiplier, airAmount, elapsedTick);
                return airAmount;
            } else {
                DamageDebugStore.recordDetail("AirAttackModifier", "skip: not in airborne phase (tick %d, phase=%s)",
                        elapsedTick, entry.phaseNameAt(elapsedTick));
                return amount;
            }
        } else {
            DamageDebugStore.recordDetail("AirAttackModifier", "skip: target is not a player");
            return amount;
        }
    }

    @Override
    public String name() {
        return "air_attack_modifier";
    }
}
