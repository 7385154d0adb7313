package com.fenrolor.leklai.feature.damage.modifier;

import com.fenrolor.leklai.common.util.LivingEntityUtil;
import com.fenrolor.leklai.feature.damage.CombatModifier;
import com.fenrolor.leklai.feature.damage.DamageDebugStore;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Night Monster Modifier - Hostile monsters deal bonus damage when it is dark outside.
 * <p>
 * While the attacker's level reports {@code isDarkOutside()}:
 * <ul>
 *   <li>Only affects non-player attackers (monsters).</li>
 *   <li>Multiplies outgoing damage by {@value #NIGHT_MONSTER_MULTIPLIER}.</li>
 * </ul>
 */
public class NightMonsterModifier implements CombatModifier {

    /** Night damage multiplier applied to monster attacks. */
    private static final float NIGHT_MONSTER_MULTIPLIER = 2.0f;

    @Override
    public float apply(LivingEntity attacker, LivingEntity target, DamageSource source, float amount, boolean isCrit) {
        // Any non-player attacker passes this check, whether it is hostile or not.
        if (LivingEntityUtil.isPlayer(attacker)) {
            DamageDebugStore.recordDetail("NightMonsterModifier", "skip: attacker is a player");
            return amount;
        }
        // Darkness is read from the attacker's level, not the target's.
        if (!attacker.level().isDarkOutside()) {
            DamageDebugStore.recordDetail("NightMonsterModifier", "skip: world is not dark outside");
            return amount;
        }
        // For example, 4 becomes 8.
        float boostedAmount = amount * NIGHT_MONSTER_MULTIPLIER;
        DamageDebugStore.recordDetail("NightMonsterModifier", "applied: %.1f -> %.1f (x2.0 night monster)", amount, boostedAmount);
        return boostedAmount;
    }

    @Override
    public String name() {
        return "night_monster_bonus";
    }
}
