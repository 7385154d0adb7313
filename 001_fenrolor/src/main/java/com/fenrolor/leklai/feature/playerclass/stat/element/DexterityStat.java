/*
 * Defines the dexterity stat, whose effective value drives an accuracy bonus as its primary effect
 * and projectile damage plus attack speed as its secondary effects. The apply methods pass each
 * attribute, a modifier id and a value supplier to the inherited applyEffect, so the amount is
 * read from getEffective whenever that helper evaluates it. getEffectDescription builds tooltip
 * lines previewing how those effects change if extra player points were added. The preview uses
 * the same scaling constants as the apply methods, so changing a constant changes both the
 * attribute and its preview.
 */
package com.fenrolor.leklai.feature.playerclass.stat.element;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;
import com.fenrolor.leklai.feature.playerclass.stat.Stat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class DexterityStat extends Stat {
    /**
     * Each effective point adds 0.02 to flat projectile damage; the description multiplies by 100
     * and shows it as a percent, so 10 points reads as 20.0%.
     */
    private static final double PROJECTILE_DAMAGE_SCALING = 0.02; // 2%
    /**
     * Each effective point adds 0.005 to attack speed; 10 points give 0.05, shown as 5.0%.
     */
    private static final double ATTACK_SPEED_SCALING = 0.005; // 0.5%


    public DexterityStat(int initialIncrease) {
        super(initialIncrease);
    }

    protected Identifier getPrimaryId() {
        return Leklai.id("dexterity_primary");
    }

    /**
     * Both secondary modifiers share this one id, kept apart only by the different attributes they
     * are applied to.
     */
    protected Identifier getSecondaryId() {
        return Leklai.id("dexterity_secondary");
    }

    @Override
    public void applyPrimaryEffect(LivingEntity livingEntity) {
        // Accuracy grows one for one with the effective value, so 12 effective points give +12.
        applyEffect(livingEntity, LeklaiEntityAttributes.ACCURACY, getPrimaryId(),
                () -> (double) getEffective());
    }

    @Override
    public void applySecondaryEffect(LivingEntity livingEntity) {
        applyEffect(livingEntity, LeklaiEntityAttributes.PROJECTILE_ATTACK_DAMAGE_FLAT, getSecondaryId(),
                () -> PROJECTILE_DAMAGE_SCALING * (double) getEffective());
        // Reuses the secondary id on a second attribute; the projectile damage modifier above uses
        // the same id.
        applyEffect(livingEntity, Attributes.ATTACK_SPEED, getSecondaryId(),
                () -> ATTACK_SPEED_SCALING * (double) getEffective());
    }

    @Override
    public String getShortDescription() {
        return "Accuracy · Projectile damage · Attack speed";
    }

    @Override
    public List<Component> getEffectDescription(int additionalPoints) {
        // Snapshot of the current values; the preview below treats the effective total as player
        // value plus class bonus.
        int currentPlayerStat = this.getCurrentValue();
        int currentClassBonus = this.getClassBonus();
        int currentTotal = this.getEffective();

        // After adding additionalPoints ONLY to player stat
        int futurePlayerStat = currentPlayerStat + additionalPoints;
        // Only player points move while the class bonus stays fixed, e.g. player 8, bonus 4 and 3
        // additional points take the total from 12 to 15.
        int futureTotal = futurePlayerStat + currentClassBonus;

        // Calculate bonus effects from current vs future total
        int currentAccuracy = Math.max(0, currentTotal);
        int futureAccuracy = Math.max(0, futureTotal);
        int accuracyIncrease = futureAccuracy - currentAccuracy;

        // With totals 12 and 15 this gives 24.0% and 30.0%, an increase of +6.0%.
        double currentProjectileDamage = Math.max(0.0, PROJECTILE_DAMAGE_SCALING * (double) currentTotal * 100.0);
        double futureProjectileDamage = Math.max(0.0, PROJECTILE_DAMAGE_SCALING * (double) futureTotal * 100.0);
        double projectileDamageIncrease = futureProjectileDamage - currentProjectileDamage;

        // With totals 12 and 15 this gives 6.0% and 7.5%, an increase of +1.5%.
        double currentAttackSpeed = Math.max(0.0, ATTACK_SPEED_SCALING * (double) currentTotal * 100.0);
        double futureAttackSpeed = Math.max(0.0, ATTACK_SPEED_SCALING * (double) futureTotal * 100.0);
        double attackSpeedIncrease = futureAttackSpeed - currentAttackSpeed;

        List<Component> description = new ArrayList<>();

        // The player-plus-bonus breakdown appears only for a positive bonus; a zero or negative
        // bonus falls through to the single-number form showing just totals.
        if (currentClassBonus > 0) {
            // Simple arrow format: Player + Class Bonus = Total
            description.add(Component.literal("DEXTERITY")
                    .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)
                    // Current breakdown
                    .append(Component.literal(" " + currentPlayerStat).withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(" + ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(String.valueOf(currentClassBonus)).withStyle(ChatFormatting.YELLOW))
                    .append(Component.literal(" = ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(String.valueOf(currentTotal)).withStyle(ChatFormatting.GREEN))
                    // Arrow in middle
                    .append(Component.literal(" → ").withStyle(ChatFormatting.DARK_GRAY))
                    // Future breakdown
                    .append(Component.literal(String.valueOf(futurePlayerStat)).withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(" + ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(String.valueOf(currentClassBonus)).withStyle(ChatFormatting.YELLOW))
                    .append(Component.literal(" = ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(String.valueOf(futureTotal)).withStyle(ChatFormatting.GREEN))
            );

            // Breakdown indicator (indented)
            description.add(Component.literal("  Player: ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(String.valueOf(currentPlayerStat)).withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(" | Class Bonus: ").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal(String.valueOf(currentClassBonus)).withStyle(ChatFormatting.YELLOW))
            );
        } else {
            // Simple arrow format for no class bonuses
            description.add(Component.literal("DEXTERITY")
                    .withStyle(ChatFormatting.WHITE, ChatFormatting.BOLD)
                    .append(Component.literal(" " + currentTotal).withStyle(ChatFormatting.WHITE))
                    .append(Component.literal(" → ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.literal(String.valueOf(futureTotal)).withStyle(ChatFormatting.GREEN))
            );
        }

        // Empty literal acts as a spacer line between the header and the effect sections.
        description.add(Component.literal(""));

        // Primary and secondary effects
        description.add(Component.literal("Primary Effects").withStyle(ChatFormatting.GOLD));
        // The arrow part shows the clamped before and after values, e.g. (12 → 15) next to +3.
        description.add(Component.literal("  Accuracy: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal("+" + accuracyIncrease).withStyle(ChatFormatting.GREEN))
                .append(Component.literal(String.format(" (%d → %d)", currentAccuracy, futureAccuracy)).withStyle(ChatFormatting.DARK_GRAY))
        );

        description.add(Component.literal(""));
        description.add(Component.literal("Secondary Effects").withStyle(ChatFormatting.GOLD));
        // The %.1f format rounds to one decimal, so the shown percentages can differ slightly from
        // the unrounded doubles.
        description.add(Component.literal("  Projectile Damage: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(String.format("+%.1f%%", projectileDamageIncrease)).withStyle(ChatFormatting.GREEN))
                .append(Component.literal(String.format(" (%.1f%% → %.1f%%)",
                        currentProjectileDamage, futureProjectileDamage)).withStyle(ChatFormatting.DARK_GRAY))
        );
        description.add(Component.literal("  Attack Speed: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(String.format("+%.1f%%", attackSpeedIncrease)).withStyle(ChatFormatting.GREEN))
                .append(Component.literal(String.format(" (%.1f%% → %.1f%%)", currentAttackSpeed, futureAttackSpeed)).withStyle(ChatFormatting.DARK_GRAY))
        );

        return description;
    }

    /**
     * Exposes the projectile scaling statically, so callers can compute the same per-point damage
     * without a DexterityStat instance.
     */
    public static double getProjectileDamageScaling() {
        return PROJECTILE_DAMAGE_SCALING;
    }

}
