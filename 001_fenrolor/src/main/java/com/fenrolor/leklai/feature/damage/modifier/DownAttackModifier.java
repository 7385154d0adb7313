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
 * Down Attack Modifier - Applied when the hit connects on a player who is
 * already in a HARD CC state **during** the down_state animation frames.
 * <p>
 * Checks that:
 * 1. Target is a player in HARD CC
 * 2. The elapsed tick falls inside a "down_state" phase window on the
 *    active CCType's {@link AnimTimingData.Entry}
 *
 * @see BackAttackModifier
 * @see AirAttackModifier
 * @see CriticalModifier
 */
public class DownAttackModifier implements CombatModifier {

    @Override
    public float apply(LivingEntity attacker, LivingEntity target, DamageSource source, float amount, boolean isCrit) {
        if (target instanceof Player targetPlayer) {
            PlayerCCResistanceComponent cc = LeklaiEntityComponents.CC_CONTROLLER.get(targetPlayer);

            // Only HARD tier qualifies. The back attack modifier skips exactly this tier, so the
            // two never stack on a player.
            if (cc.getCurrentTier() != PlayerCCResistanceComponent.CCTier.HARD) {
                DamageDebugStore.recordDetail("DownAttackModifier", "skip: target CC tier is %s, needs HARD", cc.getCurrentTier());
                return amount;
            }

            // A null type, a missing entry, or an empty or null phase list all skip the phase
            // check. The bonus then applies for the whole HARD CC.
            PlayerCCResistanceComponent.CCType ccType = cc.getActiveCCType();
            if (ccType != null) {
                AnimTimingData.Entry entry = AnimTimingData.get(ccType.id);
                if (entry != null && entry.phases() != null && !entry.phases().isEmpty()) {
                    int elapsedTick = cc.getElapsedCCTick();
                    // Only a defined phase list can deny the bonus, by placing the elapsed tick
                    // outside every "down_state" window.
                    if (!entry.isInPhase(elapsedTick, "down_state")) {
                        DamageDebugStore.recordDetail("DownAttackModifier", "skip: not in down_state phase (tick %d, phase=%s)", elapsedTick, entry.phaseNameAt(elapsedTick));
                        return amount;
                    }
                }
            }

            float downBonus = 0.5f;
            float totalMultiplier = 1.0f + downBonus;
            // A flat +50% with no attribute input. For example, 10 becomes 15.
            float downAmount = amount * totalMultiplier;
            ParticleHandler.sendDownAttack(target, attacker);
            DamageDebugStore.recordDetail("DownAttackModifier", "applied: %.1f x %.2f = %.1f (+50%% down)", amount, totalMultiplier, downAmount);
            return downAmount;
        } else {
            DamageDebugStore.recordDetail("DownAttackModifier", "skip: target is not a player");
            return amount;
        }
    }

    @Override
    public String name() {
        return "down_attack_modifier";
    }
}
