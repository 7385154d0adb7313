/*
 * Defines the two kinds of reversible effect a player can be given: a permanent attribute modifier
 * and a timed mob effect. Each offers apply, remove and a short describe() text, and the sealed
 * interface limits implementations to these two records.
 */
package com.fenrolor.leklai.system.nutrition;

import com.fenrolor.leklai.Leklai;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

public sealed interface EffectAction permits EffectAction.AttributeEffect, EffectAction.MobEffectAction {

    void apply(Player player);
    void remove(Player player);
    String describe();

    record AttributeEffect(Holder<Attribute> attribute, String modifierId,
                           double amount, AttributeModifier.Operation operation) implements EffectAction {

        @Override
        public void apply(Player player) {
            // Players without this attribute are skipped. The modifier id comes from modifierId,
            // and an existing modifier with that id is kept, so repeated calls don't stack and
            // remove() finds it by the same id.
            AttributeInstance inst = player.getAttribute(attribute);
            if (inst == null) return;
            Identifier id = Leklai.id(modifierId);
            if (!inst.hasModifier(id)) {
                inst.addPermanentModifier(new AttributeModifier(id, amount, operation));
            }
        }

        @Override
        public void remove(Player player) {
            AttributeInstance inst = player.getAttribute(attribute);
            if (inst != null) {
                inst.removeModifier(Leklai.id(modifierId));
            }
        }

        @Override
        public String describe() {
            // Negative amounts get their minus sign from the format, so only the rest need a plus.
            // Example: ADD_MULTIPLIED_BASE 0.15 reads "+15%"; other operations show one decimal,
            // as "+2.0".
            String sign = amount >= 0 ? "+" : "";
            if (operation == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
                return String.format("%s%.0f%%", sign, amount * 100);
            }
            return String.format("%s%.1f", sign, amount);
        }
    }

    /**
     * Apply a vanilla MobEffect for 30 seconds, non-ambient, without particles
     * but with its icon shown. Not re-applied while the effect is still active.
     */
    record MobEffectAction(Holder<MobEffect> effect, int amplifier) implements EffectAction {

        private static final int EFFECT_DURATION = 30 * 20; // 30s in ticks

        @Override
        public void apply(Player player) {
            // Any active instance of this effect blocks re-adding, whatever its amplifier or
            // remaining time.
            if (!player.hasEffect(effect)) {
                player.addEffect(new MobEffectInstance(
                        effect, EFFECT_DURATION, amplifier, false, false, true));
            }
        }

        @Override
        public void remove(Player player) {
            player.removeEffect(effect);
        }

        @Override
        public String describe() {
            // Amplifier 0 gives an empty string; amplifier 1 reads "Level 2".
            return amplifier > 0 ? "Level " + (amplifier + 1) : "";
        }
    }
}
