package com.fenrolor.leklai.system.nutrition;

import com.fenrolor.leklai.Leklai;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_6880;

/**
 * An attribute modifier or status effect that can be applied to and
 * removed from a player.
 */
public sealed interface EffectAction permits EffectAction.AttributeEffect, EffectAction.MobEffectAction {

    /** Applies this effect's stat modifier or status effect to the player. */
    void apply(class_1657 player);

    /** Removes this effect's stat modifier or deactivates the status effect. */
    void remove(class_1657 player);

    /** Human-readable description for tooltip display (e.g. "+4", "Level 2"). */
    String describe();

    /**
     * An attribute modifier (flat bonus, multiply base, multiply total).
     * Uses deterministic ID-based modifiers — safe to call apply/remove repeatedly.
     */
    record AttributeEffect(
            class_6880<class_1320> attribute,
            String modifierId,
            double amount,
            class_1322.class_1323 operation
    ) implements EffectAction {

        @Override
        public void apply(class_1657 player) {
            class_1324 inst = player.method_5996(attribute);
            if (inst == null) return;

            class_2960 id = Leklai.id(modifierId);
            // A modifier with this id already present blocks the add, so repeated apply calls are
            // no-ops. To change the amount, call remove first.
            if (inst.method_6196(id)) return;

            inst.method_26837(new class_1322(id, amount, operation));
        }

        @Override
        public void remove(class_1657 player) {
            class_1324 inst = player.method_5996(attribute);
            if (inst != null) {
                inst.method_6200(Leklai.id(modifierId));
            }
        }

        @Override
        public String describe() {
            String sign = amount >= 0 ? "+" : "";
            // For this operation, amount is shown as a percentage: 0.15 becomes "+15%". Other
            // operations show one decimal: 4 becomes "+4.0" and -0.5 becomes "-0.5".
            return operation == class_1322.class_1323.field_6330
                    ? String.format("%s%.0f%%", sign, amount * 100.0)
                    : String.format("%s%.1f", sign, amount);
        }
    }

    /**
     * A status effect applied with hidden particles, only added when the
     * player does not already have it. Strips the effect on removal.
     */
    record MobEffectAction(
            class_6880<class_1291> effect,
            int amplifier
    ) implements EffectAction {

        /**
         * apply does not refresh an effect that is already present. The effect lapses after this
         * duration unless apply runs again once it has expired.
         */
        private static final int EFFECT_DURATION = 600; // 30s

        @Override
        public void apply(class_1657 player) {
            // An existing instance, even one with a different amplifier or duration, is kept as
            // is.
            if (!player.method_6059(effect)) {
                player.method_6092(new class_1293(effect, EFFECT_DURATION, amplifier, false, false, true));
            }
        }

        @Override
        public void remove(class_1657 player) {
            // This removes the effect by type, including an instance that was not added by this
            // action.
            player.method_6016(effect);
        }

        @Override
        public String describe() {
            // Amplifier 0 gives an empty string, and amplifier 1 gives "Level 2".
            return amplifier > 0 ? "Level " + (amplifier + 1) : "";
        }
    }
}
